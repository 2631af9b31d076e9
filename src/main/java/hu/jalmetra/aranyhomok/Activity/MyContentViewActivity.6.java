package hu.jalmetra.aranyhomok.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDynamicItemsDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.aranyhomok.Adapters.MyMultiChoiceAdapter;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.Pages.CPGameList;
import hu.jalmetra.aranyhomok.Pages.CPTourItemList;
import hu.jalmetra.aranyhomok.Pages.CPTourList;
import hu.jalmetra.aranyhomok.Pages.FirstPageCPList;
import hu.jalmetra.aranyhomok.Pages.MyCPDynamicList;
import hu.jalmetra.aranyhomok.Pages.MyCPList;
import hu.jalmetra.aranyhomok.R;
import hu.jalmetra.aranyhomok.SendMessage;
import hu.jalmetra.aranyhomok.Util.MyMyLocation;
import hu.jalmetra.aranyhomok.db.DAO.MyContentDAO;
import hu.jalmetra.aranyhomok.db.DAO.MyGpsCoordinatesDAO;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MyContentViewActivity extends ContentViewActivity {

    Hashtable<Integer, ArrayList<Content>> orderedListItems = new Hashtable<Integer, ArrayList<Content>>();
    ArrayList<Integer> finalTourList;
    ArrayList<Integer> finalGameList;
    ArrayList<Content> finalList;
    public int categoryGroup;
    int cityId;
    String searchWord;


    public boolean tooMuch;

    private Runnable locationRunnable;

    public PageBase loadTourListPage() {
        finalTourList = (ArrayList<Integer>) TourDAO.getInstance(this).selectAllIds(mLang);
        PageBase tourListPage = new CPTourList(mContentId, mLang, finalTourList, contentOrderingId);
        // The page script loads more items when scrolled to the bottom. i starts at 10 and grows
        // by one each time insert appends a row.
        String scriptString = "var i = 10; \n" +
                "$(window).scroll(function(){\t\t\n" +
                "LIST.debug(i);\n" +
                "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" +
                "\t\t\tLIST.collectItems(i);\n" +
                "\t\t\tconsole.log('*** '+i);\n" +
                "\t\t}});\n" +
                "function insert(html){\t\n" +
                "\t\t$('ul').append(html);\t\n" +
                "\t\ti++; \n" +
                "}\t\n";
        tourListPage.setContentPart(Enums.PagePartName.ptnScript, new String(scriptString));
        return tourListPage;
    }

    public PageBase loadGameListPage() {
        finalGameList = (ArrayList<Integer>) GameDAO.getInstance(this).selectAllIds(mLang);
        PageBase gameListPage = new CPGameList(mContentId, mLang, finalGameList, contentOrderingId);
        String scriptString = "var i = 10; \n" +
                "$(window).scroll(function(){\t\t\n" +
                "LIST.debug(i);\n" +
                "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" +
                "\t\t\tLIST.collectItems(i);\n" +
                "\t\t\tconsole.log('*** '+i);\n" +
                "\t\t}});\n" +
                "function insert(html){\t\n" +
                "\t\t$('ul').append(html);\t\n" +
                "\t\ti++; \n" +
                "}\t\n";
        gameListPage.setContentPart(Enums.PagePartName.ptnScript, new String(scriptString));
        return gameListPage;
    }

    public PageBase loadTourItemsListPage() {
        PageBase tourItemListPage = new CPTourItemList(mContentId, mLang, mTourId, 0);
        String scriptString = "var i = 10; \n" +
                "$(window).scroll(function(){\t\t\n" +
                "LIST.debug(i);\n" +
                "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" +
                "\t\t\tLIST.collectItems(i);\n" +
                "\t\t\tconsole.log('*** '+i);\n" +
                "\t\t}});\n" +
                "function insert(html){\t\n" +
                "\t\t$('ul').append(html);\t\n" +
                "\t\ti++; \n" +
                "}\t\n";
        tourItemListPage.setContentPart(Enums.PagePartName.ptnScript, new String(scriptString));
        return tourItemListPage;
    }

    @Override
    public PageBase loadListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        // The first page and the tours list page get their own page types, and every other list
        // uses MyCPList.
        if(mContentId==MyApplicationContext.getFirstPageId(mLang)){
            return new FirstPageCPList(mContentId, mLang);
        } else if (mContentId == MyApplicationContext.getToursListPage(mLang)) {
            return new CPTourList(mContentId, mLang, TourDAO.getInstance(this).selectAllIds(mLang), 0);
        }
        return new MyCPList(mContentId, mLang);
    }

    @Override
    public PageBase loadDynamicListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        finalList = new ArrayList<Content>();

        // finalList is cached per ordering id, so switching back to an ordering reuses the built
        // list, including its distance text and button ids, without querying again.
        if (orderedListItems.get(contentOrderingId) != null) {
            finalList = orderedListItems.get(contentOrderingId);
        } else {
            if (contentOrderingId == 91011121 || contentOrderingId == 12345678 || contentOrderingId == 9999) {
                // A TreeMap keyed by distance in metres iterates nearest first, so idList and
                // finalList come out in ascending distance order. Each key holds a single content
                // id.
                TreeMap<Float, Integer> unsortedMap = new TreeMap<Float, Integer>();
                ArrayList<Integer> idList = new ArrayList<Integer>();
                List<GpsCoordinates> gpsCoords = null;

                List<Integer> condCount = null;
                //if text search is not null
                if (!Toolkit.isNullOrEmpty(searchWord)) {
                    condCount = MyContentDAO.getInstance(ApplicationContext.getAppContext()).selectListItemIdsBySearchWord(selectedCategoryIds, mLang, searchWord, mContentId, contentOrderingId);
                }
                // Ordering 9999 re-sorts by distance the items already cached under the page's
                // default ordering. Those ids replace any search-word result.
                if (contentOrderingId == 9999) {
                    int defaultOrdering = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectDefaultOrdering(mContentId, mLang);
                    List<Content> listItems = orderedListItems.get(defaultOrdering);
                    condCount = new ArrayList<Integer>();
                    Content c1;
                    for (int i = 0; i < listItems.size(); i++) {
                        c1 = listItems.get(i);
                        condCount.add(c1.getId());
                    }
                }

                // With no id list to start from, content is looked up around a location. 12345678
                // uses the content page's location and 91011121 uses the device location. Without
                // a location the list stays empty.
                if (condCount == null) {
                    Location myLocation = new Location("");//provider name is unnecessary
                    if (contentOrderingId == 12345678) {
                        myLocation = contentPageLocation;
                    } else {
                        myLocation = MyMyLocation.myLocation;
                    }
                    if (myLocation == null) {
                        gpsCoords = new ArrayList<GpsCoordinates>();
                    } else {
                        gpsCoords = MyGpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectWithDistance(mContentId, mLang, selectedCategoryIds, myLocation, selectedDistance);
                    }
                } else if (condCount.size() >= 999) {
                    // query in chunks of 998 ids
                    gpsCoords = new ArrayList<GpsCoordinates>();
                    // Ids go to the DAO at most 998 at a time. With 2500 ids the slices are
                    // [0,998), [998,1996) and [1996,2500), and the loop ends once firstLim reaches
                    // the size. The branch starts at 999, so any list that needs splitting has at
                    // least one full slice.
                    int lastLim = 998;
                    int firstLim = 0;

                    while (firstLim < condCount.size()) {
                        ArrayList<Integer> partList = new ArrayList<Integer>();
                        for (int i = firstLim; i < lastLim; i++) {
                            partList.add(condCount.get(i));
                        }
                        List<GpsCoordinates> partListCoords = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(partList, mLang);
                        gpsCoords.addAll(partListCoords);
                        // The last slice is clamped to the list size. With exactly 1996 ids the
                        // second slice ends at 1996, and the next pass sets firstLim to 1996,
                        // which ends the loop.
                        if (lastLim + 998 > condCount.size()) {
                            firstLim = lastLim;
                            lastLim = condCount.size();
                        } else {
                            firstLim = lastLim;
                            lastLim += 998;
                        }
                    }
                } else {
                    gpsCoords = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(condCount, mLang);
                }
                for (int i = 0; i < gpsCoords.size(); i++) {
                    GpsCoordinates coord = gpsCoords.get(i);
                    if (coord != null) {
                        Location body = new Location("");
                        body.setLatitude(coord.getGpsLat());
                        body.setLongitude(coord.getGpsLng());
                        float myDistance;

                        // Orderings 9999 and 91011121 measure from the device location, and
                        // 12345678 measures from the content page's location.
                        if (contentOrderingId == 9999 || contentOrderingId == 91011121) {
                            myDistance = MyMyLocation.myLocation.distanceTo(body);
                        } else {
                            myDistance = contentPageLocation.distanceTo(body);
                        }

                        // selectedDistance is compared as kilometres against metres. Ordering 9999
                        // keeps every item whatever its distance.
                        if (contentOrderingId == 9999 || selectedDistance * 1000 >= myDistance) {
                            // keep equal distances apart as distinct keys
                            while (unsortedMap.get(myDistance) != null) {
                                // Bumping by one metre changes the shown distance slightly but
                                // keeps the item. A plain put would overwrite the earlier id at
                                // the same distance.
                                myDistance += 1;
                            }
                            unsortedMap.put(myDistance, coord.getContentId());
                        }
                    }
                }
                for (Integer idVal : unsortedMap.values()) {
                    Integer id = Integer.valueOf(idVal);
                    idList.add(id);
                }
                List<Content> realContentList = new ArrayList<Content>();
                // Same 998-id slicing as above, this time for loading the Content rows.
                if (idList.size() >= 999) {

                    int lastLim = 998;
                    int firstLim = 0;

                    while (firstLim < idList.size()) {
                        ArrayList<Integer> partList = new ArrayList<Integer>();
                        for (int i = firstLim; i < lastLim; i++) {
                            partList.add(idList.get(i));
                        }
                        List<Content> partListContent = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectAllByPriKey(partList, mLang);
                        realContentList.addAll(partListContent);
                        if (lastLim + 998 > idList.size()) {
                            firstLim = lastLim;
                            lastLim = idList.size();
                        } else {
                            firstLim = lastLim;
                            lastLim += 998;
                        }
                    }
                } else {
                    realContentList = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectAllByPriKey(idList, mLang);
                }
                // Results are matched back by id in map order, so the DAO's own row order does not
                // matter. An id with no Content row is silently dropped.
                for (Map.Entry<Float, Integer> entry : unsortedMap.entrySet()) {

                    Integer listId = entry.getValue();
                    Float distance = entry.getKey();
                    for (int j = 0; j < realContentList.size(); j++) {
                        Content realC = realContentList.get(j);
                        if (listId == realC.getId()) {
                            int lessHash1 = (int) distance.floatValue();
                            String kilometer;
                            // At 1000 m or more the distance shows as kilometres with one decimal,
                            // so 1534.7 becomes "1.5 km" with the default locale's separator.
                            // Below that the metres are truncated, so 850.9 becomes "850 m".
                            if ((distance.floatValue() / 1000) >= 1) {
                                kilometer = (String.format("%.1f", (float) (distance.floatValue() / 1000)) + " km");
                            } else {
                                kilometer = lessHash1 + " m";
                            }
                            realC.setContent_start(realC.getContent_start().replace("@DISTANCE@", kilometer));
                            // Renaming the class turns on the distance element that the template
                            // hides by default.
                            realC.setContent_start(realC.getContent_start().replace("distance_hide", "distance"));

                            finalList.add(realC);

                            break;
                        }
                    }
                }

                // These result ids feed the resultListItemIds branch for later orderings and are
                // passed on by showOnListPage.
                if (contentOrderingId == 91011121 || contentOrderingId == 12345678) {
                    this.resultListItemIds = new ArrayList<Integer>();
                    for (int i = 0; i < finalList.size(); i++) {
                        resultListItemIds.add(finalList.get(i).getId());
                    }
                }

            } else if (resultListItemIds != null) {
                this.finalList = ContentDAO.getInstance(ApplicationContext.getAppContext()).getContentsOrderedAndSelected(mContentId, mLang, contentOrderingId, resultListItemIds, selectedCategoryIds);
            } else if (cityId != 0) {
                if (Toolkit.isNullOrEmpty(searchWord)) {
                    this.finalList = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectListItemsByCity(cityId, mLang, mContentId, contentOrderingId, selectedCategoryIds);
                } else {
                    this.finalList = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectListItemsByCityAndSearchWord(cityId, mLang, mContentId, contentOrderingId, selectedCategoryIds, searchWord);
                }
            } else if (!Toolkit.isNullOrEmpty(searchWord)) {
                this.finalList = MyContentDAO.getInstance(ApplicationContext.getAppContext()).selectListItemsBySearchWord(selectedCategoryIds, mLang, searchWord, mContentId, contentOrderingId);
            } else {

                // Ordering 0 means unset and is replaced by the page default before the cache put
                // below. The list is therefore stored under the resolved ordering.
                if (contentOrderingId == 0) {
                    contentOrderingId = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectDefaultOrdering(mContentId, mLang);
                }
                if (selectedCategoryIds == null) {
                    selectedCategoryIds = ContentDynamicItemsDAO.getInstance(ApplicationContext.getAppContext()).selectDefaultByContentId(mContentId);
                }

                this.finalList = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).getChildrenOrderedAndSelected(mContentId, mLang, contentOrderingId, selectedCategoryIds);

            }
            if ((this.finalList != null) && !this.finalList.isEmpty()) {
                // Only the first 100 items are kept, and tooMuch records that the list was cut.
                if (this.finalList.size() > 100) {
                    List<Content> tmpList = new ArrayList<Content>();
                    for (int i = 0; i < 100; i++) {
                        tmpList.add(this.finalList.get(i));
                    }
                    this.finalList = (ArrayList<Content>) tmpList;
                    tooMuch = true;
                }
                for (int i = 0; i < this.finalList.size(); i++) {
                    Content obj = this.finalList.get(i);
                    String cs = obj.getContent_start();
                    if (cs != null) {
                        // Prefixing the favourite and rating buttons with the content id gives
                        // each one a distinct element id, such as "42fav" and "42rate".
                        cs = cs.replace("class=\"kedvencek-gomb", "id=\"" + obj.getId() + "fav\" class=\"kedvencek-gomb");
                        cs = cs.replace("class=\"ertekeles-gomb", "id=\"" + obj.getId() + "rate\" class=\"ertekeles-gomb");
                    }
                    obj.setContent_start(cs);
                }
            }
            orderedListItems.put(contentOrderingId, finalList);
        }
        PageBase listPage = new MyCPDynamicList(mContentId, mLang, finalList, contentOrderingId);
        String scriptString = "var i = 10; \n" +
                "$(window).scroll(function(){\t\t\n" +
                "LIST.debug(i);\n" +
                "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" +
                "\t\t\tLIST.collectItems(i);\n" +
                "\t\t\tconsole.log('*** '+i);\n" +
                "\t\t}});\n" +
                "function insert(html){\t\n" +
                "\t\t$('ul').append(html);\t\n" +
                "\t\ti++; \n" +
                "}\t\n";
        listPage.setContentPart(Enums.PagePartName.ptnScript, new String(scriptString));
        return listPage;
    }

    @Override
    public void createWithLeafletMap(final ArrayList<Integer> ids) {
        // The map activity starts only through doWithNetOnly.
        Runnable okHandler = new Runnable() {
            @Override
            public void run() {
                Intent myIntent = new Intent(MyContentViewActivity.this, MyLeafletMapActivity.class);
                myIntent.putExtra("proj", mProject.getId());
                myIntent.putExtra("lang", mLang);
                myIntent.putExtra("has_cats", true);
                myIntent.putExtra("cat_handler", true);
                myIntent.putExtra("map_type", 1);
                startActivity(myIntent);
            }
        };
        MyApplicationContext.doWithNetOnly(this, okHandler, "");
    }

    @Override
    public void showOnMapHandler(Content currentContent) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        final Intent myIntent = new Intent(MyContentViewActivity.this, MyLeafletMapActivity.class);
        // Type 1 uses the content page's map handler. Types 2 and 22 show every cached item of the
        // current ordering. Any other type shows only this item.
        if (currentContent.getType() == 1) {
            contentPageMapHandler();
        } else if (currentContent.getType() == 2 || currentContent.getType() == 22) {
            ArrayList<Content> finalList = orderedListItems.get(contentOrderingId);
            if (finalList != null) {
                for (int i = 0; i < finalList.size(); i++) {
                    ids.add(finalList.get(i).getId());
                }
            }
        } else {
            ids.add(currentContent.getId());
            myIntent.putExtra("single", true);
        }
        // ids is never null here. It is empty for type 1 and when nothing is cached, and then no
        // map is opened.
        if (ids != null && ids.size() > 0) {
            Log.d("MyContentViewActivity", "showOnMapHandler ids size: " + ids.size());
            myIntent.putExtra("ids", ids);
            myIntent.putExtra("proj", mProject.getId());
            myIntent.putExtra("lang", mLang);
            // map_type 2 is the id-based map, while createWithLeafletMap opens map_type 1 with
            // category handling.
            myIntent.putExtra("map_type", 2);
            Runnable okHandler = new Runnable() {
                @Override
                public void run() {
                    startActivity(myIntent);
                }
            };
            MyApplicationContext.doWithNetOnly(this, okHandler, "");
        }
    }

    @Override
    public void categoryHandler() {
        ArrayList<ContentCategory> catComboList = ContentCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectCategoriesByGroups(mLang, null);
        // Every category row starts out checked in the dialog.
        boolean selectedItems[] = new boolean[catComboList.size()];
        for (int i = 0; i < catComboList.size(); i++) {
            selectedItems[i] = true;
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ml_dialog_listview);


        // Set dialog title
        TextView titleLbl = (TextView) dialog.findViewById(R.id.title_lbl);
        titleLbl.setText(getResources().getString(R.string.dialog_title_categories));

        ListView catListView = (ListView) dialog.findViewById(R.id.list_view);

        Hashtable<Integer, String> catsHash = new Hashtable<Integer, String>();
        ArrayList<Integer> catsIds = new ArrayList<Integer>();
        for (int i = 0; i < catComboList.size(); i++) {

            Integer catId = catComboList.get(i).getId();
            catsIds.add(catId);
            String fPath = FileDAO.getInstance(ApplicationContext.getAppContext()).selectPathByContentCategoryId(catId, mLang);
            if (!Toolkit.isNullOrEmpty(fPath)) {
                catsHash.put(catId, fPath);
            }
        }
        final MyMultiChoiceAdapter myAdapter = new MyMultiChoiceAdapter(ApplicationContext.getAppContext(), catComboList, selectedItems, 0, selectedCategoryIds, catsHash);
        catListView.setAdapter(myAdapter);

        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
        okBtn.setText(R.string.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCategoryIds = myAdapter.getSelectedCategories();
                // Ordering 9999 needs a fresh location before the list is rebuilt. Without
                // permission, the rebuild is held in locationRunnable while permission is
                // requested.
                if (contentOrderingId == 9999) {
                    if (hasLocationPermission()) {
                        new MyMyLocation(MyContentViewActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                showOnListPage(mContentId);
                            }
                        }, null, null);
                    } else {
                        {
                            locationRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    showOnListPage(mContentId);
                                }
                            };
                            requestLocationPermission();
                        }

                    }
                } else {
                    // Comparing with containsAll both ways ignores order and duplicates, so the
                    // content is refreshed only when the set of categories actually changed.
                    if (!oldSelectedCategoryIds.containsAll(selectedCategoryIds) || !selectedCategoryIds.containsAll(oldSelectedCategoryIds)) {
                        mPageType = Enums.PageType.ptContent;
                        refreshContent();
                    }
                    // The old selection is copied after every confirm so the next comparison uses
                    // the current choice.
                    oldSelectedCategoryIds.clear();
                    for (int i = 0; i < selectedCategoryIds.size(); i++) {
                        oldSelectedCategoryIds.add(selectedCategoryIds.get(i));
                    }
                }

                dialog.dismiss();
            }
        });

        //set width of dialog window
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();
    }


    @Override
    public void showOnListPage(int listId) {
        // A different list opens in a new activity with distance ordering 9999 and carries over
        // the filters and result ids. The same list is only refreshed.
        if (mContentId != listId) {
            Intent myIntent = new Intent(this, MyContentViewActivity.class);

            myIntent.putExtra("category_group", categoryGroup);
            myIntent.putExtra("ContentID", listId);

            myIntent.putExtra("qrcode_navigated", false);

            myIntent.putExtra("content_ordering_id", 9999);
            myIntent.putExtra("selected_distance", selectedDistance);
            if (selectedCategoryIds != null) {
                myIntent.putIntegerArrayListExtra("selected_category_ids", selectedCategoryIds);
            }
            if (resultListItemIds != null) {
                myIntent.putIntegerArrayListExtra("result_ids", resultListItemIds);
            }
            startActivity(myIntent);
        } else {
            refreshContent();
        }
    }


    public ArrayList<Integer> getResultListItemIds() {
        return resultListItemIds;
    }


        private void launchRateActivity() {
            Intent intent = new Intent(this, ShareActivity.class);

            // The id, type and message depend on whether this is the sight, event or tour page.
            // Any other page sends only the language.
            if (mContentId == MyApplicationContext.getSightPage(mLang)) {
                intent.putExtra("id", mSightId);
                intent.putExtra("type", "sight");
                intent.putExtra("content", getMessageFromSight());
            } else if (mContentId == MyApplicationContext.getEventPageId(mLang)) {
                intent.putExtra("id", eventInstanceId);
                intent.putExtra("type", "event");
                intent.putExtra("content", getMessageFromEvent());
            } else if (mContentId == MyApplicationContext.getTourPage(mLang)) {
                intent.putExtra("id", mTourId);
                intent.putExtra("type", "tour");
                intent.putExtra("content", getMessageFromTour());
            }

            intent.putExtra("lang", mLang);

            startActivity(intent);
        }

        private void showSendMessageDialog() {
            // The message is chosen in the order event, sight, tour, national value, and is empty
            // for any other page.
            SendMessage.sendOther(this,
                    (mContentId == MyApplicationContext.getEventPageId(mLang)) ?
                            getMessageFromEvent() : (mContentId == MyApplicationContext.getSightPage(mLang)) ?
                            getMessageFromSight() : (mContentId == MyApplicationContext.getTourPage(
                            mLang)) ?
                            getMessageFromTour() : (mContentId == MyApplicationContext.getNationalValuePage(
                            mLang)) ? getMessageFromNationalValue() : "", null);
        }

    }
