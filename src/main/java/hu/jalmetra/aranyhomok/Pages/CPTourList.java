/*
 * Renders the HTML page that lists tours chosen by id, along with the script that makes each entry
 * clickable. The four-argument constructor loads the tours one by one in the order of the given
 * ids and does no sorting. It picks the tour list-item template when the project sets an event
 * list item page. renderBody highlights the active ordering button in the page's start markup,
 * appends one filled template per tour and then the end markup. renderDeviceReadyScript routes li
 * clicks to the tour by tour_id, or to the page by content_id when there is no template.
 */
package hu.jalmetra.aranyhomok.Pages;

import android.location.Location;

import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.CPListItem;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.MyApplicationContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CPTourList extends CPList {

    private List<Tour> tours;
    /**
     * Ids as passed by the caller; their sequence is the display order.
     */
    private List<Integer> tourIds;

    private int ordering;
    protected ContentPage listItem =null;

    private int listPageId;

    private int maxNum = 14;

    private Location mLocation;

    public static final String KEDVENC_OFF = "kedvencek-gomb";
    public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
    public static final String ERTEKELES_OFF = "ertekeles-gomb";
    public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";

    public CPTourList(int contId, String lang) {
        super(contId, lang);
    }

    public CPTourList(int contId, String lang, List<Integer> tourIds, int ordering) {
        super(contId,lang);
        this.lang = lang;
        this.ordering = ordering;

        this.tourIds = tourIds;

        // Same test as in the tour stop list: a non-zero event list item page in the project
        // enables the template, whose id comes from the application context for this language.
        if (ProjectDAO.getInstance(getContext()).selectByPriKey(
                getContent().getProjectId(), lang).getEvent_list_item_page() != 0) {
            listItem = new CPListItem(MyApplicationContext.getTourListItem(lang),lang);
        }
        else {
            listItem = null;
        }
        listPageId = MyApplicationContext.getTourListItem(lang);

        this.tours = new ArrayList<>();
        // Each id costs one DAO lookup; a lookup that yields null later renders as an empty string
        // through buildListItem.
        for (Integer tourId : tourIds) {
            this.tours.add(TourDAO.getInstance(getContext()).selectByIdAndLang(tourId, lang));
        }
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    protected String buildListItem(Tour tour) {
        if (tour == null) {
            return "";
        }
        String listItemHtml;
        if (listItem == null || listItem.getId() == 0) {
            listItemHtml = "";
        }
        else {
            listItemHtml = listItem.getContent().getContent_start();
        }
        // Only a bare "<li>" is matched, so for tour 5 on page 42 it becomes "<li tour_id='5'
        // content_id='42'>"; an li written with other attributes in the template gets no ids.
        listItemHtml = listItemHtml.replace("<li>", String.format("<li tour_id='%d' content_id='%d'>", tour.getId(),
                this.id));
        listItemHtml = listItemHtml.replace("<!-- PH_TOUR_TITLE_PH -->", tour.getName());
        // The tour's category is stored as text and must parse as a decimal integer, or
        // Integer.parseInt throws NumberFormatException; the parsed id selects the category name
        // in this language.
        listItemHtml = listItemHtml.replace("<!-- PH_TOUR_CATEGORY_PH -->", TourCategoryDAO.getInstance(getContext()).selectByIdAndLang(Integer.parseInt(tour.getCategory()), lang).getName());
        listItemHtml = listItemHtml.replace("<!-- PH_TOUR_TOWN_PH -->", tour.getCity());
        // The image path is built from the tour id, not read from the tour record, so tour 5
        // points to the file 5.png in the tours directory.
        listItemHtml = listItemHtml.replace("<!-- PH_TOUR_IMAGE_PH -->", "<img src=\"" + MyApplicationContext.getToursDir() + File.separator + tour.getId() + ".png\" alt=\"\" />");
        listItemHtml = listItemHtml.replace("<!-- PH_TOUR_DISTANCE_PH -->", "<div class=\"pill distance\">" + tour.getLength() + "</div>");
        listItemHtml = listItemHtml.replace("<!-- PH_TOUR_DURATION_PH -->", "<div class=\"pill duration\">" + tour.getPeriod() + "</div>");
        listItemHtml = listItemHtml.replace("<!-- PH_TOUR_SHORT_DESC_PH -->", tour.getShortDescription() == null ? "" : tour.getShortDescription());
        // Every tour gets the same fixed price text.
        listItemHtml = listItemHtml.replace("<!-- PH_TOUR_PRICE_PH -->", "<div class=\"price\">A túra ingyenesen letölthető.</div>");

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
                contentHtml = contentHtml.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");
            }
            bodyHtml += contentHtml;
        }
        for (Tour tour:tours) {
            bodyHtml = bodyHtml.concat(buildListItem(tour));
        }
        // An empty list adds only buildListItem(null), an empty string, between the start and end
        // markup.
        if(tours.size() == 0){
            bodyHtml = bodyHtml.concat(buildListItem(null));
        }
        bodyHtml = bodyHtml.concat(this.getContent().getContent_end());
        setContentPart(Enums.PagePartName.ptnBody, bodyHtml);
    }

    @Override
    protected void renderDeviceReadyScript() {
        super.renderDeviceReadyScript();
        StringBuilder sb = new StringBuilder();

        // Returning false makes jQuery stop both the default action and bubbling, so toggling a
        // button inside an entry does not also open that entry.
        sb.append("$('.off,.on').click(function() {");
        sb.append("   if ($(this).hasClass('off')) {");
        sb.append("     $(this).removeClass('off').addClass('on');");
        sb.append("   }");
        sb.append("   else if ($(this).hasClass('on')) {");
        sb.append("     $(this).removeClass('on').addClass('off');");
        sb.append("   }");
        sb.append("   return false;");
        sb.append("});");

        // Mirrors the template test in buildListItem: without a template no tour_id is written, so
        // the click uses linkMe with content_id.
        if (listItem == null || listItem.getId() == 0) {
            sb.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
        }
        else {
            sb.append("$('li').click(function(){MyPlugin.navigateTourContent($(this).closest('li').attr('tour_id'));});");
        }

        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());
    }
}
