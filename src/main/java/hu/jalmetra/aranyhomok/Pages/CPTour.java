/*
 * Builds one tour's page. The constructor loads the tour and stores it as the selected tour even
 * when no row was found. renderBody marks the rating button, picks the pack buttons depending on
 * whether ApplicationContext reports the tour on the device, builds a contact list from the tour's
 * phones and emails, and fills the placeholders in the joined start and end HTML. The map button
 * placeholder is filled only for tours whose map type is positive.
 */
package hu.jalmetra.aranyhomok.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.db.DAO.TourCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.MyPreferences;

import java.io.File;

/**
 * Content page for one tour: the tour template filled with its data, and the pack buttons
 * (download, or start and delete once the pack is on the device, and update when the server has
 * a newer pack). The tour becomes the selected tour, which the map and sharing read.
 */
public class CPTour extends CPContent {
    /**
     * Null when no row was found; renderBody then sets an empty body.
     */
    private final Tour tour;

    public CPTour(int tourId, String lang) {
        super(MyApplicationContext.getTourPage(lang), lang);
        tour = TourDAO.getInstance(context).selectByIdAndLang(tourId, lang);
        // The selection changes when the page is constructed, not when it is rendered.
        MyApplicationContext.setSelectedTour(tour);
    }

    /**
     * Unlike CPGame's button, the label div is left empty; call goes in unescaped and must not
     * contain a double quote.
     */
    private static String button(String cls, String call) {
        return "<div class=\"" + cls + " button\"><a onClick=\"" + call + "\"><div class=\"icon\"></div><div class=\"label\"></div></a></div>";
    }

    @Override
    protected void renderBody() {
        String s = "";
        if (getContent() != null && tour != null) {
            int tid = tour.getId();
            // Only a rating mark exists here, no favourite; the id is added before the on-class
            // swap, which would otherwise remove the text this replace matches.
            s = CPNationalValue.text(getContent().getContent_start())
                    .replace("class=\"" + CPSight.ERTEKELES_OFF, "id=\"rate\" class=\"" + CPSight.ERTEKELES_OFF);
            if (MyPreferences.isRatedPage(context, tid))
                s = s.replace(CPSight.ERTEKELES_OFF, CPSight.ERTEKELES_ON);
            // Installed tours get start, an update button when an update exists, then delete;
            // others get download only.
            String pack = ApplicationContext.isTourExists(tid)
                    ? button("start", "launchTour('" + tid + "')")
                    + (tour.hasUpdate() ? button("update", "updateTour('" + tid + "')") : "") + button("delete", "deleteTour('" + tid + "')")
                    : button("download", "downloadTour('" + tid + "')");
            boolean images = tour.getImageGalleries() != null && !tour.getImageGalleries().isEmpty();
            String contacts = "";
            // Phones come before emails, each as an item with a tel: or mailto: link. Both lists
            // are iterated directly, so their getters must not return null.
            for (String phone : tour.getPhones())
                contacts += "<li class=\"item phonenumber\"><div class=\"icon\"></div><div class=\"content\"><a href=\"tel:" + phone + "\">" + phone + "</a></div></li>";
            for (String email : tour.getEmails())
                contacts += "<li class=\"item email\"><div class=\"icon\"></div><div class=\"content\"><a href=\"mailto:" + email + "\">" + email + "</a></div></li>";
            s = (s + CPNationalValue.text(getContent().getContent_end()))
                    .replace("<!-- PH_TOUR_TITLE_PH -->", TextUtils.htmlEncode(tour.getName()))
                    .replace("<!-- PH_TOUR_CATEGORY_PH -->", TextUtils.htmlEncode(TourCategoryDAO.getInstance(context).selectByIdAndLang(Integer.parseInt(tour.getCategory()), lang).getName()))
                    .replace("<!-- PH_TOUR_TOWN_PH -->", TextUtils.htmlEncode(CPNationalValue.text(tour.getCity())))
                    .replace("<!-- PH_TOUR_IMAGE_PH -->", "<img src=\"" + MyApplicationContext.getToursDir() + File.separator + tid + ".png\" alt=\"\" />")
                    .replace("<!-- PH_TOUR_DISTANCE_PH -->", "<div class=\"pill distance\">" + tour.getLength() + "</div>")
                    .replace("<!-- PH_TOUR_DURATION_PH -->", "<div class=\"pill duration\">" + tour.getPeriod() + "</div>")
                    .replace("<!-- PH_TOUR_SHORT_DESC_PH -->", CPNationalValue.text(tour.getShortDescription()))
                    .replace("<!-- PH_DESCRIPTION_PH -->", CPNationalValue.text(tour.getDescription()))
                    .replace("<!-- PH_CONTACT_ADDRESS_PH -->", TextUtils.htmlEncode(CPNationalValue.text(tour.getCity()) + " " + CPNationalValue.text(tour.getAddress())))
                    .replace("<!-- PH_CONTACT_PHONE_PH -->", contacts)
                    .replace("<!-- PH_BUTTONS_TOUR_PH -->", pack)
                    .replace("<!-- PH_BUTTONS_IMAGES_PH -->", images
                            ? "<a onClick=\"linkNative('show_gallery')\"><div class=\"icon\"></div><div class=\"label\"></div></a>"
                            : "<a class=\"disabled\" href=\"\"><div class=\"icon\"></div><div class=\"label\"></div></a>");
            // When the map type is 0 or less the placeholder stays in the page as an HTML comment,
            // which shows nothing.
            if (tour.getMapType() > 0)
                s = s.replace("<!-- PH_BUTTONS_MAPVIEW_PH -->", "<div class=\"round map alt small button\"><a onClick=\"tourOnMap('" + tid + "')\"><div class=\"icon\"></div></a></div>");
        }
        setContentPart(Enums.PagePartName.ptnBody, s);
    }
}
