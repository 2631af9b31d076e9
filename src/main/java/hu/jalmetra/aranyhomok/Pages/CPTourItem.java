/*
 * Builds the page of one tour stop. The template id comes from the caller instead of
 * MyApplicationContext. The constructor loads the stop and stores it as the selected tour item
 * even when no row was found. renderBody fills the name, the description, the first gallery image,
 * the gallery button and the directions button into the joined start and end HTML.
 */
package hu.jalmetra.aranyhomok.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;
import hu.jalmetra.aranyhomok.MyApplicationContext;

/**
 * Content page for one tour stop: the tour item template filled with its data. The stop becomes
 * the selected tour item, which the directions button reads.
 */
public class CPTourItem extends CPContent {
    /**
     * Null when no row was found; renderBody then sets an empty body.
     */
    private final TourItem item;

    public CPTourItem(int contentId, String lang, int tourItemId) {
        super(contentId, lang);
        item = TourItemDAO.getInstance(context).selectByIdAndLang(tourItemId, lang);
        MyApplicationContext.setSelectedTourItem(item);
    }

    @Override
    protected void renderBody() {
        String s = "";
        if (getContent() != null && item != null) {
            // A non-empty gallery list enables both the gallery button and the inline image.
            boolean images = item.getGalleries() != null && !item.getGalleries().isEmpty();
            s = (CPNationalValue.text(getContent().getContent_start()) + CPNationalValue.text(getContent().getContent_end()))
                    .replace("<!-- PH_TOUR_STOP_NAME_PH -->", TextUtils.htmlEncode(item.getName()))
                    .replace("<!-- PH_TOUR_STOP_DESC_PH -->", CPNationalValue.text(item.getDescription() != null ? item.getDescription() : item.getShortDescription()))
                    .replace("<!-- PH_TOUR_STOP_IMAGE_PH -->", images
                            ? "<div class=\"image\"><img src=\"" + ((ImageGallery) item.getGalleries().get(0)).getPath() + "\" alt=\"\" /></div>" : "")
                    .replace("<!-- PH_BUTTONS_IMAGES_PH -->", images
                            ? "<a onClick=\"linkNative('show_gallery')\"><div class=\"icon\"></div><div class=\"label\"></div></a>"
                            : "<a class=\"disabled\" href=\"\"><div class=\"icon\"></div><div class=\"label\"></div></a>")
                    .replace("<!-- PH_BUTTONS_DIRECTIONS_PH -->", "<div class=\"round directions button\"><a onClick=\"linkNavigation('')\"><div class=\"icon\"></div><div class=\"label\"></div></a></div>");
        }
        setContentPart(Enums.PagePartName.ptnBody, s);
    }
}
