package hu.jalmetra.aranyhomok.Activity;
import android.content.Intent;
import android.location.Location;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.EContentViewer.db.DAO.NativeEventDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.Pages.CPNationalValueList;
import hu.jalmetra.aranyhomok.Pages.CPNativeEventList;
import hu.jalmetra.aranyhomok.Pages.CPSightList;
import hu.jalmetra.aranyhomok.R;
import hu.jalmetra.aranyhomok.Util.MyMyLocation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Builds the sight, national value and event list pages. Sight and event id lists are cached per
 * ordering id, so a later call with the same ordering id skips the query, the distance filter, the
 * sort and the 100 item cap.
 */
public class MyContentViewActivity extends ContentViewActivity {
    ArrayList<Integer> finalSightList;
    private boolean fromOrder = false;
    public boolean tooMuch;

    @Override
    public PageBase loadSightListPage() {
        // The cache is keyed only by the ordering id. Search word, city, categories and distance
        // are not part of the key, so a cached list is reused as it is.
        if (orderedSightListItems.get(contentOrderingId) != null) {
            finalSightList = orderedSightListItems.get(contentOrderingId);
        } else {
            // When fromOrder is true, the query is skipped and the list already in finalSightList
            // is filtered and sorted again. fromOrder is cleared at the end of this method, so the
            // skip lasts for one call.
            if (!fromOrder) {
                finalSightList = SightDAO.getInstance(this).selectSightsBySearchWordAndCity(selectedCategoryIds, mLang, searchWord, eventCityName);
            }
            // selectedDistance is in kilometres and distanceTo returns metres, hence the factor
            // 1000. For example, with 5, sights farther than 5000 m are dropped, and a sight at
            // exactly 5000 m is kept.
            if (this.selectedDistance > 0) {
                // Ordering 12345678 measures from the named event city. If there is no such city,
                // it measures from the selected sight, and failing that from contentPageLocation
                // when an event is selected. If none of these apply, the list stays unfiltered.
                if (this.contentOrderingId == 12345678) {
                    EventCity city = EventCityDAO.getInstance(this).selectByName(this.eventCityName);
                    if (city != null) {
                        Location cityLoc = new Location("");
                        cityLoc.setLatitude(city.getLatitude());
                        cityLoc.setLongitude(city.getLongitude());

                        // Ids are collected first and removed afterwards, because removing from
                        // finalSightList inside the for-each loop would throw
                        // ConcurrentModificationException.
                        ArrayList<Integer> removeList = new ArrayList<>();
                        for (Integer sightId : finalSightList) {
                            Sight sight = SightDAO.getInstance(this).selectByIdAndLang(sightId, mLang);

                            Location sightLoc = new Location("");
                            sightLoc.setLatitude(sight.getLatitude());
                            sightLoc.setLongitude(sight.getLongitude());
                            if (cityLoc.distanceTo(sightLoc) > selectedDistance * 1000) {
                                removeList.add(sight.getId());
                            }
                        }
                        finalSightList.removeAll(removeList);
                    } else {
                        if (MyApplicationContext.getSelectedSight() != null) {
                            Location sightLoc = new Location("");
                            sightLoc.setLatitude(MyApplicationContext.getSelectedSight().getLatitude());
                            sightLoc.setLongitude(MyApplicationContext.getSelectedSight().getLongitude());

                            ArrayList<Integer> removeList = new ArrayList<>();
                            for (Integer sightId : finalSightList) {
                                Sight sight = SightDAO.getInstance(this).selectByIdAndLang(sightId, mLang);

                                Location thisSightLoc = new Location("");
                                thisSightLoc.setLatitude(sight.getLatitude());
                                thisSightLoc.setLongitude(sight.getLongitude());
                                if (sightLoc.distanceTo(thisSightLoc) > selectedDistance * 1000) {
                                    removeList.add(sight.getId());
                                }
                            }
                            finalSightList.removeAll(removeList);
                        } else {
                            if (MyApplicationContext.getSelectedEvent() != null) {
                                ArrayList<Integer> removeList = new ArrayList<>();
                                for (Integer sightId : finalSightList) {
                                    Sight sight = SightDAO.getInstance(this).selectByIdAndLang(sightId, mLang);

                                    Location thisSightLoc = new Location("");
                                    thisSightLoc.setLatitude(sight.getLatitude());
                                    thisSightLoc.setLongitude(sight.getLongitude());
                                    if (contentPageLocation.distanceTo(thisSightLoc) > selectedDistance * 1000) {
                                        removeList.add(sight.getId());
                                    }
                                }
                                finalSightList.removeAll(removeList);
                            }
                        }
                    }
                } else {
                    // Every other ordering measures from the device location. A null location
                    // leaves the list unfiltered and shows a toast.
                    Location myLocation = MyMyLocation.myLocation;
                    if (!fromOrder) {
                        if (myLocation != null) {
                            ArrayList<Integer> removeList = new ArrayList<>();
                            for (Integer sightId : finalSightList) {
                                Sight sight = SightDAO.getInstance(this).selectByIdAndLang(sightId, mLang);

                                Location thisSightLoc = new Location("");
                                thisSightLoc.setLatitude(sight.getLatitude());
                                thisSightLoc.setLongitude(sight.getLongitude());
                                if (myLocation.distanceTo(thisSightLoc) > selectedDistance * 1000) {
                                    removeList.add(sight.getId());
                                }
                            }
                            finalSightList.removeAll(removeList);
                        } else {
                            // The toast is posted with runOnUiThread, because a Toast must be
                            // shown from the UI thread and this method does not assume it runs
                            // there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MyContentViewActivity.this, getString(R.string.location_fail), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }

            // An ordering id of 0 means none was chosen, so the language default is used. This
            // happens after the distance filter, which saw the raw id. The cache entry is stored
            // under the replaced id.
            if (contentOrderingId == 0) {
                contentOrderingId = MyApplicationContext.getDefaultOrdering(mLang);
            }

            // Both ids sort by distance from MyMyLocation.myLocation. The comparator dereferences
            // it directly, so it must be set whenever this sort compares two entries.
            if (contentOrderingId == 9999 || contentOrderingId == 91011121) {

                // Keying by id also merges duplicate ids. HashMap iteration order is unspecified,
                // so entries at equal distance come out in no fixed order.
                HashMap<Integer, Sight> idMap = new HashMap<Integer, Sight>();
                for (int i = 0; i < finalSightList.size(); i++) {
                    int id = finalSightList.get(i);
                    Sight sight = SightDAO.getInstance(this).selectByIdAndLang(id, mLang);
                    idMap.put(sight.getId(), sight);
                }

                List<Map.Entry<Integer, Sight>> list = new LinkedList<Map.Entry<Integer, Sight>>(idMap.entrySet());
                Collections.sort(list, new Comparator<Map.Entry<Integer, Sight>>() {
                    @Override
                    public int compare(final Map.Entry<Integer, Sight> object1,
                                       final Map.Entry<Integer, Sight> object2) {
                        Location location1 = new Location("");
                        Location location2 = new Location("");

                        location1.setLatitude(object1.getValue().getLatitude());
                        location1.setLongitude(object1.getValue().getLongitude());
                        location2.setLatitude(object2.getValue().getLatitude());
                        location2.setLongitude(object2.getValue().getLongitude());

                        final float v1 = MyMyLocation.myLocation.distanceTo(location1);
                        final float v2 = MyMyLocation.myLocation.distanceTo(location2);

                        // A three-way comparison of the floats is used instead of subtracting and
                        // casting, which would turn small differences into 0.
                        if (v1 > v2) {
                            return +1;
                        } else if (v1 < v2) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }

                });

                finalSightList.clear();

                for (Map.Entry<Integer, Sight> entry : list) {
                    finalSightList.add(entry.getKey());
                }

            } else if (contentOrderingId == -3) {
                HashMap<Integer, Sight> idMap = new HashMap<Integer, Sight>();
                for (int i = 0; i < finalSightList.size(); i++) {
                    int id = finalSightList.get(i);
                    Sight sight = SightDAO.getInstance(this).selectByIdAndLang(id, mLang);
                    idMap.put(id, sight);
                }
                List<Map.Entry<Integer, Sight>> list = new LinkedList<Map.Entry<Integer, Sight>>(idMap.entrySet());
                Collections.sort(list, new Comparator<Map.Entry<Integer, Sight>>() {
                    @Override
                    public int compare(final Map.Entry<Integer, Sight> object1,
                                       final Map.Entry<Integer, Sight> object2) {
                        Sight s1 = object1.getValue();
                        Sight s2 = object2.getValue();

                        return s1.getName().compareToIgnoreCase(s2.getName());
                    }

                });

                finalSightList.clear();

                for (Map.Entry<Integer, Sight> entry : list) {
                    finalSightList.add(entry.getKey());
                }

            } else if (contentOrderingId == -8) {
                HashMap<Integer, Sight> idMap = new HashMap<Integer, Sight>();
                for (int i = 0; i < finalSightList.size(); i++) {
                    int id = finalSightList.get(i);
                    Sight sight = SightDAO.getInstance(this).selectByIdAndLang(id, mLang);
                    idMap.put(id, sight);
                }
                List<Map.Entry<Integer, Sight>> list = new LinkedList<Map.Entry<Integer, Sight>>(idMap.entrySet());
                Collections.sort(list, new Comparator<Map.Entry<Integer, Sight>>() {
                    @Override
                    public int compare(final Map.Entry<Integer, Sight> object1,
                                       final Map.Entry<Integer, Sight> object2) {
                        Sight s1 = object1.getValue();
                        Sight s2 = object2.getValue();

                        return s1.getCity().compareToIgnoreCase(s2.getCity());
                    }

                });

                finalSightList.clear();

                for (Map.Entry<Integer, Sight> entry : list) {
                    finalSightList.add(entry.getKey());
                }
            }

            // The cap keeps the first 100 ids after sorting, so the nearest or alphabetically
            // first ones are kept. For example, 250 results become 100 and tooMuch is set. Nothing
            // here sets tooMuch back to false.
            if (finalSightList != null && !finalSightList.isEmpty()) {
                if (finalSightList.size() > 100) {
                    ArrayList<Integer> newList = new ArrayList<>();
                    for (int i = 0; i < 100; i++) {
                        newList.add(finalSightList.get(i));
                    }
                    finalSightList = newList;
                    tooMuch = true;
                }
            }
            // Hashtable rejects null values, so finalSightList must be non-null at this point.
            orderedSightListItems.put(contentOrderingId, finalSightList);
        }
        CPSightList pageObj = new CPSightList(mContentId, mLang, finalSightList, contentOrderingId);

        // Only the location-based orderings hand the device location to the page. Every other
        // ordering gets null.
        if (contentOrderingId == 91011121 || contentOrderingId == 12345678 || contentOrderingId == 9999) {
            pageObj.setLocation(MyLocation.myLocation);
        } else {
            pageObj.setLocation(null);
        }

        // This is the infinite-scroll script. When the page is scrolled to the bottom, it calls
        // LIST.collectItems(i). Each insert() appends the HTML to every ul element and increments
        // i, which starts at 10. LIST must exist as an object in the page.
        pageObj.setContentPart(Enums.PagePartName.ptnScript,
                new String("var i = 10; \n$(window).scroll(function(){\t\t\n" +
                        "LIST.debug(i);\n" +
                        "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" +
                        "\t\t\tLIST.collectItems(i);\n" +
                        "\t\t\tconsole.log('*** '+i);\n" +
                        "\t\t}});\n" +
                        "function insert(html){\t\n" +
                        "\t\t$('ul').append(html);\t\n" +
                        "\t\ti++; \n}\t\n"));

        // This resets fromOrder so that the next call runs the query again.
        fromOrder = false;
        return pageObj;
    }

    /**
     * National values are queried on every call and are not cached. They are always sorted by
     * name, whatever the ordering id. The id is still defaulted and passed on to the page.
     */
    public PageBase loadNationalValueListPage() {
        finalNationalValueList = NationalValueDAO.getInstance(this).selectBySearchWordAndCity(selectedCategoryIds, mLang, searchWord, nationalValueStoreName);

        if (contentOrderingId == 0) {
            contentOrderingId = MyApplicationContext.getDefaultOrdering(mLang);
        }

        HashMap<Integer, NationalValue> idMap = new HashMap<Integer, NationalValue>();
        for (int i = 0; i < finalNationalValueList.size(); i++) {
            int id = finalNationalValueList.get(i);
            NationalValue nationalValue = NationalValueDAO.getInstance(this).selectByIdAndLang(id, mLang);
            idMap.put(id, nationalValue);
        }

        List<Map.Entry<Integer, NationalValue>> list = new LinkedList<Map.Entry<Integer, NationalValue>>(idMap.entrySet());

        Collections.sort(list, new Comparator<Map.Entry<Integer, NationalValue>>() {
            @Override
            public int compare(final Map.Entry<Integer, NationalValue> object1,
                               final Map.Entry<Integer, NationalValue> object2) {

                NationalValue s1 = object1.getValue();
                NationalValue s2 = object2.getValue();

                return s1.getName().compareToIgnoreCase(s2.getName());
            }

        });

        // This clears and refills the same list object the DAO returned, now in sorted order.
        finalNationalValueList.clear();

        for (Map.Entry<Integer, NationalValue> entry : list) {
            finalNationalValueList.add(entry.getKey());
        }

        if (finalNationalValueList != null && !finalNationalValueList.isEmpty()) {
            if (finalNationalValueList.size() > 100) {
                ArrayList<Integer> newList = new ArrayList<>();
                for (int i = 0; i < 100; i++) {
                    newList.add(finalNationalValueList.get(i));
                }
                finalNationalValueList = newList;
                tooMuch = true;
            }
        }

        PageBase thisPage = new CPNationalValueList(mContentId, mLang, finalNationalValueList, contentOrderingId);

        thisPage.setContentPart(Enums.PagePartName.ptnScript,
                new String("var i = 10; \n$(window).scroll(function(){\t\t\n" +
                        "LIST.debug(i);\n" +
                        "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" +
                        "\t\t\tLIST.collectItems(i);\n" +
                        "\t\t\tconsole.log('*** '+i);\n" +
                        "\t\t}});\n" +
                        "function insert(html){\t\n" +
                        "\t\t$('ul').append(html);\t\n" +
                        "\t\ti++; \n}\t\n"));

        return thisPage;
    }

    /**
     * Events come from one of three sources: highlighted events, the sibling ids passed in the
     * intent, or a date-range query. Only the query path is distance-filtered, sorted, capped,
     * cached and given the event list page id.
     */
    public PageBase loadEventListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        Intent intent = getIntent();
        boolean sibling = intent.getBooleanExtra("sibling", false);
        CPNativeEventList thisPage;

        Boolean highlighted = getIntent().getBooleanExtra("highlighted", false);

        if (highlighted) {
            List<Event> eventList = EventDAO.getInstance(getContext()).selectHighlightedEvents(mLang);
            finalEventList = new ArrayList<>();
            for (Event event : eventList) {
                // Each highlighted event contributes the ids of all its instances.
                finalEventList.addAll(EventInstanceDAO.getInstance(this).selectIdsByEventID(event.getEventId(), mLang));
            }
            thisPage = new CPNativeEventList(mContentId, mLang, finalEventList, contentOrderingId);
        } else if (sibling) {
            // getIntegerArrayListExtra returns null when the extra is missing. That null replaces
            // the empty list created just above.
            ArrayList<Integer> siblingIds = getIntent().getIntegerArrayListExtra("siblingIds");
            finalEventList = new ArrayList<>();
            finalEventList = siblingIds;
            thisPage = new CPNativeEventList(mContentId, mLang, finalEventList, contentOrderingId);
        } else {
            long eventFrom = getIntent().getLongExtra("eventFrom", 0);
            long eventTo = getIntent().getLongExtra("eventTo", 0);
            // These three additions extend eventTo by 86,399,000 ms (23:59:59), so an end date
            // given as the start of a day covers that whole day. A missing extra becomes
            // 86,399,000.
            eventTo += 23 * 60 * 60 * 1000; // óra
            eventTo += 59 * 60 * 1000; // perc
            eventTo += 59 * 1000; //másodperc

            finalEventList = new ArrayList<>();
            if (orderedEventListItems.get(contentOrderingId) != null) {
                finalEventList = orderedEventListItems.get(contentOrderingId);
            } else {
                finalEventList = NativeEventDAO.getInstance(this).selectEventsByParams(searchWord, eventCityName, eventFrom, eventTo, selectedCategoryIds, mLang);

                if (this.selectedDistance > 0) {
                    // Unlike sights, events under ordering 12345678 with no matching city are not
                    // filtered at all.
                    if (this.contentOrderingId == 12345678) {
                        EventCity city = EventCityDAO.getInstance(this).selectByName(this.eventCityName);
                        if (city != null) {
                            Location cityLoc = new Location("");
                            cityLoc.setLatitude(city.getLatitude());
                            cityLoc.setLongitude(city.getLongitude());

                            ArrayList<Integer> removeList = new ArrayList<>();
                            for (Integer eventInstanceId : finalEventList) {
                                EventInstance instance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
                                // The event id is stored as a string on the instance. parseInt
                                // throws NumberFormatException if the string is not numeric.
                                Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(instance.getEventId()), mLang);

                                Location eventLoc = new Location("");
                                eventLoc.setLatitude(event.getLatitude());
                                eventLoc.setLongitude(event.getLongitude());
                                if (cityLoc.distanceTo(eventLoc) > selectedDistance * 1000) {
                                    removeList.add(instance.getEventInstanceId());
                                }
                            }
                            finalEventList.removeAll(removeList);
                        }
                    } else {
                        // Events measure from MyLocation.myLocation, not MyMyLocation.
                        Location myLocation = MyLocation.myLocation;
                        if (myLocation != null) {
                            ArrayList<Integer> removeList = new ArrayList<>();
                            for (Integer eventInstanceId : finalEventList) {
                                EventInstance instance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
                                Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(instance.getEventId()), mLang);

                                Location eventLoc = new Location("");
                                eventLoc.setLatitude(event.getLatitude());
                                eventLoc.setLongitude(event.getLongitude());
                                if (myLocation.distanceTo(eventLoc) > selectedDistance * 1000) {
                                    removeList.add(instance.getEventInstanceId());
                                }
                            }
                            finalEventList.removeAll(removeList);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MyContentViewActivity.this, getString(R.string.location_fail), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }

                // The instances are loaded once here so that each ordering branch below can use
                // them.
                List<EventInstance> eventInstances = new ArrayList<>();
                for (int i = 0; i < finalEventList.size(); i++) {
                    int id = finalEventList.get(i);
                    EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(id);
                    eventInstances.add(eventInstance);
                }

                // For events, only ordering 9999 sorts by distance, and the comparator needs
                // MyLocation.myLocation to be set.
                if (contentOrderingId == 9999) {

                    // The map is keyed by instance id, so several instances of one event each keep
                    // an entry and tie on distance.
                    HashMap<Integer, Event> idMap = new HashMap<Integer, Event>();
                    for (int i = 0; i < eventInstances.size(); i++) {
                        EventInstance instance = eventInstances.get(i);
                        int instanceId = instance.getEventInstanceId();
                        Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(instance.getEventId()), mLang);
                        idMap.put(instanceId, event);
                    }

                    List<Map.Entry<Integer, Event>> list = new LinkedList<Map.Entry<Integer, Event>>(idMap.entrySet());
                    Collections.sort(list, new Comparator<Map.Entry<Integer, Event>>() {
                        @Override
                        public int compare(final Map.Entry<Integer, Event> object1,
                                           final Map.Entry<Integer, Event> object2) {
                            Location location1 = new Location("");
                            Location location2 = new Location("");

                            location1.setLatitude(object1.getValue().getLatitude());
                            location1.setLongitude(object1.getValue().getLongitude());
                            location2.setLatitude(object2.getValue().getLatitude());
                            location2.setLongitude(object2.getValue().getLongitude());

                            final float v1 = MyLocation.myLocation.distanceTo(location1);
                            final float v2 = MyLocation.myLocation.distanceTo(location2);

                            if (v1 > v2) {
                                return +1;
                            } else if (v1 < v2) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }

                    });

                    finalEventList.clear();

                    for (Map.Entry<Integer, Event> entry : list) {
                        finalEventList.add(entry.getKey());
                    }

                } else if (contentOrderingId == 3946) {
                    // Ordering 3946 sorts by start time. Collections.sort is stable, so equal
                    // start times keep the order the query returned.
                    Collections.sort(eventInstances, new Comparator<EventInstance>() {
                        @Override
                        public int compare(final EventInstance object1,
                                           final EventInstance object2) {
                            if (object1.getStart() > object2.getStart()) {
                                return +1;
                            } else if (object1.getStart() < object2.getStart()) {
                                return -1;
                            }
                            return 0;
                        }
                    });

                    finalEventList.clear();
                    for (int i = 0; i < eventInstances.size(); i++) {
                        finalEventList.add(eventInstances.get(i).getEventInstanceId());
                    }

                } else if (contentOrderingId == -3) {
                    HashMap<Integer, Event> idMap = new HashMap<Integer, Event>();
                    for (int i = 0; i < eventInstances.size(); i++) {
                        EventInstance instance = eventInstances.get(i);
                        int instanceId = instance.getEventInstanceId();
                        Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(instance.getEventId()), mLang);
                        idMap.put(instanceId, event);
                    }

                    List<Map.Entry<Integer, Event>> list = new LinkedList<Map.Entry<Integer, Event>>(idMap.entrySet());

                    Collections.sort(list, new Comparator<Map.Entry<Integer, Event>>() {
                        @Override
                        public int compare(final Map.Entry<Integer, Event> object1,
                                           final Map.Entry<Integer, Event> object2) {

                            Event s1 = object1.getValue();
                            Event s2 = object2.getValue();

                            return s1.getTitle().compareToIgnoreCase(s2.getTitle());
                        }

                    });

                    finalEventList.clear();

                    for (Map.Entry<Integer, Event> entry : list) {
                        finalEventList.add(entry.getKey());
                    }
                }

                // The same 100 item cap as for sights applies, taken after sorting.
                if (finalEventList != null && !finalEventList.isEmpty()) {
                    if (finalEventList.size() > 100) {
                        ArrayList<Integer> newList = new ArrayList<>();
                        for (int i = 0; i < 100; i++) {
                            newList.add(finalEventList.get(i));
                        }
                        finalEventList = newList;
                        tooMuch = true;
                    }
                }
                // The key is the ordering id as it was on entry. Unlike sights, a 0 here is not
                // replaced by the default ordering.
                orderedEventListItems.put(contentOrderingId, finalEventList);
            }
            // The query path uses the language's event list page id rather than mContentId.
            thisPage = new CPNativeEventList(MyApplicationContext.getEventListPageId(mLang), mLang, finalEventList, contentOrderingId);
            // Only the distance ordering passes the device location to the page.
            if (contentOrderingId != 9999) {
                ((CPNativeEventList) thisPage).setLocation(null);
            } else {
                ((CPNativeEventList) thisPage).setLocation(MyLocation.myLocation);
            }
        }

        thisPage.setContentPart(Enums.PagePartName.ptnScript,
                new String("var i = 10; \n$(window).scroll(function(){\t\t\n" +
                        "LIST.debug(i);\n" +
                        "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" +
                        "\t\t\tLIST.collectItems(i);\n" +
                        "\t\t\tconsole.log('*** '+i);\n" +
                        "\t\t}});\n" +
                        "function insert(html){\t\n" +
                        "\t\t$('ul').append(html);\t\n" +
                        "\t\ti++; \n}\t\n"));


        return thisPage;
    }

    ArrayList<Integer> finalEventList;
    /**
     * Both caches map an ordering id to a ready-to-show id list. Hashtable rejects null keys and
     * values.
     */
    Hashtable<Integer, ArrayList<Integer>> orderedEventListItems = new Hashtable<>();
    Hashtable<Integer, ArrayList<Integer>> orderedSightListItems = new Hashtable<>();

    ArrayList<Integer> finalNationalValueList;

    String searchWord;
    String eventCityName;
    String nationalValueStoreName;

}
