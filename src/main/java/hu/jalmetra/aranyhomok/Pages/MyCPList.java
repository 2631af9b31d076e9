/*
 * Renders a list page: the page header, its child contents as HTML, cards for highlighted events,
 * then the footer. Children come from ContentToContentDAO in database order, and their next-page
 * ids are stored in ApplicationContext.parentNextPages under this page's id. When the static
 * locationReady flag is set, the children are reordered by distance from MyLocation.myLocation and
 * each @DISTANCE@ placeholder is filled. The flags on this class, CPDynamicList and SearchPage are
 * then cleared, so only one render uses that order. The final list is kept in listItems for
 * getListItems.
 */
package hu.jalmetra.aranyhomok.Pages;

import android.location.Location;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPDynamicList;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.Pages.SearchPage;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCPList extends ContentPage {
    private static final String TAG = "CPList";
    /**
     * Set elsewhere to request a distance-sorted render. MyLocation.myLocation must hold a
     * location whenever this is true, since renderBody reads it without a check.
     */
    public static boolean locationReady = false;
    /**
     * Children in the order last rendered. It is null until renderBody has run.
     */
    ArrayList<Content> listItems;

    public MyCPList(int contentId, String lang) {
        super(contentId, lang);
    }

    public ArrayList<Content> getListItems() {
        return listItems;
    }

    @Override
    protected void renderBody() {
        Log.d(TAG, "renderBody");
        String body = "";
        if (getContent().getContent_start() != null)
            body += getContent().getContent_start();

        ArrayList<Content> listItemsSorted = ContentToContentDAO.getInstance(getContext()).getChildren(getContent().getId(), getLang());
        ArrayList<Integer> nextPages = new ArrayList<>();

        for (Content content : listItemsSorted) {
            nextPages.add(content.getNextPage());
        }
        ApplicationContext.parentNextPages.append(getContent().getId(), nextPages);

        if (MyCPList.locationReady) {
            Log.d(TAG,"getMyLocation");
            ArrayList<Content> sortedList = new ArrayList<>();
            // Keyed by distance. Items at the same distance keep their database order, and items
            // without coordinates follow the sorted ones.
            TreeMap<Float, List<Content>> dists = new TreeMap<>();
            for (Content listaElem : listItemsSorted) {
                Log.d(TAG,"listaElem: "+listaElem.getId());
                // Only the first coordinate row of each content is used. Contents without one are
                // not measured and their HTML stays unchanged.
                GpsCoordinates coordinates = (GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext())).selectFirstByContentId(listaElem.getId());
                if(coordinates != null) {
                    Log.d(TAG,"gps: "+coordinates.getGpsLat()+" "+coordinates.getGpsLng());
                    Location dest = new Location("");
                    dest.setLatitude(coordinates.getGpsLat());
                    dest.setLongitude(coordinates.getGpsLng());
                    // Location.distanceTo returns meters.
                    float dist = MyLocation.myLocation.distanceTo(dest);
                    Log.d(TAG,"distance: "+MyLocation.myLocation.distanceTo(dest));

                    dists.computeIfAbsent(dist, d -> new ArrayList<>()).add(listaElem);
                    //tmpContent távolság beállítás
                    String distString = listaElem.getContent_start();
                    if (distString != null) {
                        // Values of 1000 m or more are shown in km with one decimal, so 1534.7 m
                        // gives "1.5 km", with the separator following the default locale. Shorter
                        // ones are cut to whole meters, so 820.9 m gives "820 m".
                        if((dist/1000)>=1.0f)
                            distString = distString.replace("@DISTANCE@", (String.format("%.1f", dist/1000))+" km");
                        else
                            distString = distString.replace("@DISTANCE@", (int)dist+" m");
                        listaElem.setContent_start(distString);
                        // Renames the distance_hide marker to distance only for items whose
                        // distance was filled in.
                        listaElem.setContent_start(listaElem.getContent_start().replace("distance_hide","distance"));
                    }
                }
            }

            for (List<Content> contents : dists.values()) {
                sortedList.addAll(contents);
            }
            for (Content content : listItemsSorted) {
                if (!sortedList.contains(content))
                    sortedList.add(content);
            }
            // Clearing all three flags makes the next render of any of these pages use database
            // order until a flag is set again.
            locationReady = false;
            CPDynamicList.locationReady = false;
            SearchPage.locationReady = false;

            listItemsSorted = sortedList;
        }

        // Children with no content_start add nothing to the body but are still kept in listItems.
        for (Content content : listItemsSorted) {
            if (content.getContent_start() != null) {

                body += content.getContent_start();

            }
        }

        EventDAO eventDAO = EventDAO.getInstance(getContext());
        List<Event> events = eventDAO.selectHighlightedEvents(lang);
        String cards = "<div class=\"cards\">";
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy.MM.dd");
        // Each highlighted event becomes one card. Its date is the earliest start among its
        // instances in lang, formatted yyyy.MM.dd. Its link passes the first instance's id to
        // navigateEventContent.
        if (events != null) {
            for (Event event : events) {
                EventInstanceDAO eventInstanceDAO = EventInstanceDAO.getInstance(getContext());
                List<EventInstance> eventInstances = eventInstanceDAO.selectByEventID(event.getEventId(), lang);
                // An event with no instance in lang gets no card.
                if (eventInstances == null || eventInstances.isEmpty())
                    continue;
                long minStart = Long.MAX_VALUE;
                long maxEnd = Long.MIN_VALUE;
                if (eventInstances != null) {
                    for (EventInstance eventInstance : eventInstances) {
                        // new Date(minStart) treats start values as epoch milliseconds.
                        minStart = Math.min(minStart, eventInstance.getStart());
                        maxEnd = Math.max(maxEnd, eventInstance.getEnd());
                    }
                }
                EventParamsDAO eventParamsDAO = EventParamsDAO.getInstance(getContext());
                EventParams eventParams = eventParamsDAO.selectByEventId(event.getEventId());

                String card_title;
                // Params that can't be parsed, or a missing title key, raise JSONException and
                // leave the card without a title.
                try {
                    JSONObject eventParamsJson = new JSONObject(eventParams.getParams());
                    card_title = eventParamsJson.getString("title");
                }catch(JSONException e){
                    e.printStackTrace();
                    card_title = "";
                }

                EventImageDAO eventImageDAO = EventImageDAO.getInstance(getContext());
                List<EventImage> eventImages = eventImageDAO.selectImagesOfEvent(event.getEventId());
                String card_image;
                // Only the event's first image is shown. With no image, the img src is empty.
                if (eventImages != null && !eventImages.isEmpty()) {
                    card_image = eventImages.get(0).getPath();
                } else {
                    card_image = "";
                }

                cards += "<a onClick=\"navigateEventContent(" + eventInstances.get(0).getEventInstanceId() + ")\">" +
                        "<div class=\"mini card\"" +
                        ">" +
                        "<div class=\"image\">" +
                        "<img src=\"" + card_image + "\"/>" +
                        "</div><div class=\"content\">" +
                        "<h1>" + card_title + "</h1>" +
                        "<h2 class=\"date\">" + dateFormatter.format(new Date(minStart)) + "</h2>" +
                        "</div>" +
                        "</div>" +
                        "</a>";
            }
        }
        cards += "</div>";
        // The cards replace the placeholder only in the header and items built so far. A
        // placeholder in content_end is appended after this and stays in place, and with no
        // placeholder at all the cards are dropped.
        body = body.replace("<!-- PH_KIEMELT_ESEMENY_KARTYAK_PH -->", cards);

        if(getContent().getContent_end() != null) {

            body += getContent().getContent_end();

        }

        setContentPart(Enums.PagePartName.ptnBody, body);
        // Stored after rendering so that getListItems returns the order the page shows.
        this.listItems = listItemsSorted;
    }

    @Override
    protected void renderStyle() {
        super.renderStyle();
    }

}
