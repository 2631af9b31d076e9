/*
 * Builds the body of one national value's page. The constructor loads the value for the id and
 * language. renderBody first gives the template's favourite and rating buttons their ids and
 * switches them to their on classes from the saved preferences, then appends the end HTML and
 * fills the text and gallery placeholders. text maps null to "" and is used for that purpose by
 * the other page classes in this package.
 */
package hu.jalmetra.aranyhomok.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.MyPreferences;

/**
 * Content page for one national value: the national value template filled with its data.
 */
public class CPNationalValue extends CPContent {
    /**
     * Null when no row was found; renderBody then sets an empty body.
     */
    private final NationalValue nationalValue;

    public CPNationalValue(int nationalValueId, String lang) {
        super(MyApplicationContext.getNationalValuePage(lang), lang);
        nationalValue = NationalValueDAO.getInstance(context).selectByIdAndLang(nationalValueId, lang);
    }

    @Override
    protected void renderBody() {
        String s = "";
        if (getContent() != null && nationalValue != null) {
            // Same button ids and marks as the sight page.
            s = (getContent().getContent_start() == null ? "" : getContent().getContent_start())
                    .replace("class=\"" + CPSight.KEDVENC_OFF, "id=\"fav\" class=\"" + CPSight.KEDVENC_OFF)
                    .replace("class=\"" + CPSight.ERTEKELES_OFF, "id=\"rate\" class=\"" + CPSight.ERTEKELES_OFF);
            // Replaces every occurrence of the off class, so each favourite mark in the start HTML
            // turns on. The rating check below uses the same value id.
            if (MyPreferences.isFavouriteValue(context, nationalValue.getId()))
                s = s.replace(CPSight.KEDVENC_OFF, CPSight.KEDVENC_ON);
            if (MyPreferences.isRatedPage(context, nationalValue.getId()))
                s = s.replace(CPSight.ERTEKELES_OFF, CPSight.ERTEKELES_ON);
            // Only a non-empty gallery list enables the gallery button.
            boolean images = nationalValue.getGalleries() != null && !nationalValue.getGalleries().isEmpty();
            // Title, location and contact address are HTML-encoded, while the description goes in
            // as HTML. The contact address is city, a space, then address, so with both missing it
            // is a single space.
            s = (s + (getContent().getContent_end() == null ? "" : getContent().getContent_end()))
                    .replace("<!-- PH_TITLE_PH -->", TextUtils.htmlEncode(nationalValue.getName()))
                    .replace("<!-- PH_LOCATION_PH -->", TextUtils.htmlEncode(text(nationalValue.getCity())))
                    .replace("<!-- PH_DESCRIPTION_PH -->", text(nationalValue.getDescription()))
                    .replace("<!-- PH_CONTACT_ADDRESS_PH -->", TextUtils.htmlEncode(text(nationalValue.getCity()) + " " + text(nationalValue.getAddress())))
                    .replace("<!-- PH_BUTTONS_IMAGES_PH -->", images
                            ? "<a onClick=\"linkNative('show_gallery')\"><div class=\"icon\"></div><div class=\"label\"></div></a>"
                            : "<a class=\"disabled\" href=\"\"><div class=\"icon\"></div><div class=\"label\"></div></a>");
        }
        setContentPart(Enums.PagePartName.ptnBody, s);
    }

    /**
     * Maps null to "" so concatenation and replace never see null.
     */
    static String text(String s) {
        return s == null ? "" : s;
    }
}
