/*
 * Renders the HTML page that lists the stops of one tour, along with the script that handles
 * clicks on them. The four-argument constructor loads the tour in the given language. It picks a
 * list-item template page when the project sets one, and it sorts the stops by their order value.
 * renderBody fills the page's start markup with the tour title, the active ordering button and an
 * optional map button, then appends one filled template per stop and closes with the page's end
 * markup. renderDeviceReadyScript sends each li click either to the page by content_id or to the
 * stop by tour_item_id, using the same template test as buildListItem.
 */
package hu.jalmetra.aranyhomok.Pages;

import android.location.Location;

import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.CPListItem;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.MyApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CPTourItemList extends CPList {

    private Tour tour;
    /**
     * Ordering code from the caller; renderBody only compares it with -3, 9999 and two activity
     * constants to choose which button to highlight.
     */
    private int ordering;
    /**
     * Template page whose start markup is copied for every stop; null or id 0 means there is no
     * template, and each stop then renders as an empty string.
     */
    protected ContentPage listItem =null;
    private List<TourItem> items;

    private int listPageId;

    private int maxNum = 14;

    private Location mLocation;

    public static final String KEDVENC_OFF = "kedvencek-gomb";
    public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
    public static final String ERTEKELES_OFF = "ertekeles-gomb";
    public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";

    public CPTourItemList(int contId, String lang) {
        super(contId, lang);
        items = new ArrayList<>();
    }

    public CPTourItemList(int contId, String lang, int tourId, int ordering) {
        super(contId,lang);
        this.lang = lang;
        this.ordering = ordering;
        tour = TourDAO.getInstance(getContext()).selectByIdAndLang(tourId, lang);
        // The template is only created when the project's event list item page is non-zero; the
        // template id itself comes from the application context for this language.
        if (ProjectDAO.getInstance(getContext()).selectByPriKey(
                getContent().getProjectId(), lang).getEvent_list_item_page() != 0) {
            listItem = new CPListItem(MyApplicationContext.getTourItemListItem(lang),lang);
        }
        else {
            listItem = null;
        }
        listPageId = MyApplicationContext.getTourItemListItem(lang);
        items = tour.getItems();
        // Integer.compare avoids the overflow a subtraction could hit. Collections.sort is stable
        // and reorders the list getItems returned, so orders 3, 1, 2 become 1, 2, 3 and equal
        // orders keep their original sequence.
        Collections.sort(items, new Comparator<TourItem>() {
            @Override
            public int compare(TourItem o1, TourItem o2) {
                return Integer.compare(o1.getOrder(), o2.getOrder());
            }
        });
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    protected String buildListItem(TourItem tourItem) {
        // Returns an empty string for a missing tour or stop, which is how renderBody's empty-list
        // call adds nothing.
        if (tour == null || tourItem == null) {
            return "";
        }
        String listItemHtml = "";
        if (listItem == null || listItem.getId() == 0) {
            listItemHtml = "";
        }
        else {
            listItemHtml = listItem.getContent().getContent_start();
        }
        // String.replace tags every occurrence of "<li" in the template, so stop 7 on page 42
        // yields "<li tour_item_id='7' content_id='42'", the attributes the click script reads.
        listItemHtml = listItemHtml.replace("<li", String.format("<li tour_item_id='%d' content_id='%d'", tourItem.getId(),
                this.id));
        // Only the first gallery's path is used; with no galleries the image placeholder stays in
        // the markup as an HTML comment.
        if (tourItem.getGalleries() != null && !tourItem.getGalleries().isEmpty()) {
            listItemHtml = listItemHtml.replace("<!-- PH_TOUR_STOP_IMAGE_PH -->",
                    "<div class=\"image\"><img src=\"" + tourItem.getGalleries().get(0).getPath() + "\" alt=\"\" /></div>");
        }
        listItemHtml = listItemHtml.replace("<!-- PH_TOUR_STOP_NAME_PH -->", tourItem.getName());
        // A null short description becomes empty rather than being passed to replace.
        listItemHtml = listItemHtml.replace("<!-- PH_TOUR_STOP_DESC_PH -->",
                tourItem.getShortDescription() != null ? tourItem.getShortDescription() : "" );
        return listItemHtml;
    }

    @Override
    protected void renderBody() {
        String contentHtml = getContent().getContent_start();
        String bodyHtml = "";
        if (contentHtml != null) {
            // mark the button of the active ordering
            if(ordering == -3) {
                contentHtml = contentHtml.replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv");
            }
            else if(ordering == 9999 || ordering == MyContentViewActivity.ORDERING_TO_POSITION || ordering == MyContentViewActivity.ORDERING_TO_PLACE) {
                // Ordering 9999 and both ORDERING_TO constants all mark legkozelebb-gomb active,
                // -3 marks abc-sorrend-gomb, and any other value leaves both buttons unchanged.
                contentHtml = contentHtml.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");
            }
            contentHtml = contentHtml.replace("<!-- PH_TOUR_TITLE_PH -->", tour.getName());
            // The map button, which calls tourOnMap with the tour id, appears only when the map
            // type is positive; otherwise its placeholder stays.
            if (tour.getMapType() > 0) {
                contentHtml = contentHtml.replace("<!-- PH_BUTTONS_MAPVIEW_PH -->",
                        "<div class=\"round map alt small button\">" +
                                "<a onClick=\"tourOnMap('" + tour.getId() +"')\">" +
                                "<div class=\"icon\"></div>" +
                                "</a>" +
                                "</div>");
            }
            bodyHtml += contentHtml;
        }
        for (TourItem tourItem:items) {
            bodyHtml = bodyHtml.concat(buildListItem(tourItem));
        }
        // With no stops this calls buildListItem with null, which returns an empty string, so the
        // start markup is followed directly by the end markup.
        if(items.size() == 0){
            bodyHtml = bodyHtml.concat(buildListItem(null));
        }
        bodyHtml = bodyHtml.concat(this.getContent().getContent_end());
        setContentPart(Enums.PagePartName.ptnBody, bodyHtml);
    }

    @Override
    protected void renderDeviceReadyScript() {
        super.renderDeviceReadyScript();
        StringBuilder sb = new StringBuilder();

        // Toggles an element between the off and on classes. Returning false from a jQuery handler
        // stops both the default action and bubbling, so a toggle inside an li does not also
        // trigger the li click.
        sb.append("$('.off,.on').click(function() {");
        sb.append("   if ($(this).hasClass('off')) {");
        sb.append("     $(this).removeClass('off').addClass('on');");
        sb.append("   }");
        sb.append("   else if ($(this).hasClass('on')) {");
        sb.append("     $(this).removeClass('on').addClass('off');");
        sb.append("   }");
        sb.append("   return false;");
        sb.append("});");

        // Without a template no tour_item_id attribute is written, so clicks fall back to linkMe
        // with the content_id; otherwise they navigate to the stop id.
        if (listItem == null || listItem.getId() == 0) {
            sb.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
        }
        else {
            sb.append("$('li').click(function(){MyPlugin.navigateTourItemContent($(this).closest('li').attr('tour_item_id'));});");
        }

        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());
    }
}
