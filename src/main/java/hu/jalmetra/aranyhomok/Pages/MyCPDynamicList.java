/*
 * Builds the body HTML of a list page from the page's header, its list items and its footer. When
 * the header exists, it compares contentOrderingId with the default orderings from
 * MyApplicationContext and with an id read through MyContentToContentDAO, then renames the
 * matching marker in the header to its _aktiv form. Each item is marked from the id lists in
 * MyPreferences, and only the first maxNum items are appended.
 */
package hu.jalmetra.aranyhomok.Pages;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPDynamicList;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.MyPreferences;
import hu.jalmetra.aranyhomok.db.DAO.MyContentToContentDAO;

import java.util.ArrayList;

public class MyCPDynamicList extends CPDynamicList {

    /**
     * Ordering ids checked in renderBody. ORDERING_CITY activates the same marker as
     * esemenyekAlapRendezes. ORDERING_RANK activates the same marker as 9999 and the two
     * MyContentViewActivity orderings.
     */
    public static final int ORDERING_CITY = 5095;                           //varosok gomb
    public static final int ORDERING_RANK = 5096;                           //legkozelebb gomb

    /**
     * Marker pairs in item HTML. The plain marker is renamed to its _aktiv form when the item's id
     * is in the matching MyPreferences list.
     */
    public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
    public static final String KEDVENC_OFF = "kedvencek-gomb";
    public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";
    public static final String ERTEKELES_OFF = "ertekeles-gomb";

    /**
     * Cap on how many items renderBody appends. It starts at INITIAL_ITEMS and is lowered to the
     * list size when the list is shorter, so 3 items give 3.
     */
    int maxNum = INITIAL_ITEMS;
    int contentOrderingId;

    public MyCPDynamicList(int contentId, String lang) {
        super(contentId, lang);
    }

    /**
     * Uses the given items as the list and keeps the ordering that produced them, which decides
     * the active header marker.
     */
    public MyCPDynamicList(int contentId, String lang, ArrayList<Content> listItems, int orderingId) {
        super(contentId, lang);
        this.listItems = listItems;
        contentOrderingId = orderingId;
    }

    @Override
    protected void renderBody() {
        String itemHtml;
        String headerHtml;
        String body = "";

            headerHtml = getContent().getContent_start();
            if(headerHtml != null) {

            //betöltése a beállított rendezéseknek
            int latnivalokAlapRendezes = MyApplicationContext.getLatnivalokAlapRendezes(lang);
            int esemenyekAlapRendezes = MyApplicationContext.getEsemenyekAlapRendezes(lang);
            ArrayList<Integer> orderingIds = MyContentToContentDAO.getInstance(ApplicationContext.getAppContext()).selectOrderingIds(MyApplicationContext.getEsemenyekDinamikusListalap(lang), lang);
            // Takes the first ordering id that differs from esemenyekAlapRendezes, so ids [E, X,
            // Y], with E equal to it, give X. An empty list, or one holding only that default,
            // leaves 0.
            int orderingId = 0;
            for (int i = 0; i < orderingIds.size(); i++) {
                if (orderingIds.get(i) != esemenyekAlapRendezes) {
                    orderingId = orderingIds.get(i);
                    break;
                }
            }

                // Branches are tested in order and the first match wins, so an id equal to both
                // latnivalokAlapRendezes and esemenyekAlapRendezes activates abc-sorrend-gomb.
                if (contentOrderingId == latnivalokAlapRendezes || contentOrderingId == orderingId) {
                    headerHtml = headerHtml.replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv");

                } else if (contentOrderingId == esemenyekAlapRendezes) {
                    headerHtml = headerHtml.replace("varosok-gomb", "varosok-gomb_aktiv");
                } else if (contentOrderingId == 9999 || contentOrderingId == MyContentViewActivity.ORDERING_TO_POSITION || contentOrderingId == MyContentViewActivity.ORDERING_TO_PLACE) {
                    headerHtml = headerHtml.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");

                } else if (contentOrderingId == ORDERING_CITY) {
                    //valasztott gomb - orderingID = 5095 (varosok)
                    headerHtml = headerHtml.replace("varosok-gomb", "varosok-gomb_aktiv");

                } else if (contentOrderingId == ORDERING_RANK) {
                    //valasztott gomb - orderingId = 5096
                    headerHtml = headerHtml.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");

                }
                body += headerHtml;
            }
        if(listItems.size() < maxNum)
            maxNum = listItems.size();

        ArrayList<Integer> fav = MyPreferences.getFavouriteListItems(context, lang);
        ArrayList<Integer> rated = MyPreferences.getRatedListItems(context, lang);

        // Every item is marked, but only indices below maxNum reach the body. With maxNum 3, items
        // 0 to 2 are shown, and an item with no HTML still uses up its index.
        for (int i = 0; i < listItems.size(); i++) {
            Content child = listItems.get(i);
            itemHtml = child.getContent_start();
            if(itemHtml!= null) {
                if (fav.contains(child.getId())) {
                    itemHtml = itemHtml.replace(KEDVENC_OFF, KEDVENC_ON);
                }
                if (rated.contains(child.getId())) {
                    itemHtml = itemHtml.replace(ERTEKELES_OFF, ERTEKELES_ON);
                }
                if(i < maxNum)
                    body += itemHtml;
            }
        }

        if(getContent().getContent_end()!= null) {
            body += getContent().getContent_end();
        }


        setContentPart(Enums.PagePartName.ptnBody, body);
    }
}
