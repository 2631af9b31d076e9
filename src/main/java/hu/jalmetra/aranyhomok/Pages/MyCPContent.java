/*
 * Renders a content page's body from its start markup, giving the favourite and rating buttons ids
 * and switching them to their active class names when preferences record this page as favourite or
 * rated. The fotok-gomb button gets the _aktiv class unless the markup contains a goo.gl maps
 * link, and the play class is blanked when the content has no audio. With null start markup no
 * body is set.
 */
package hu.jalmetra.aranyhomok.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.aranyhomok.MyPreferences;

public class MyCPContent extends CPContent {

    public static final String KEDVENC_OFF = "kedvencek-gomb";
    public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
    public static final String ERTEKELES_OFF = "ertekeles-gomb";
    public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";

    public MyCPContent(int contId, String lang) {
        super(contId, lang);
    }

    @Override
    protected void renderBody() {
        String contentHtml = null;
        contentHtml = getContent().getContent_start();

        if (contentHtml != null) {
            // a map-es gombokat ne cseréljük ki
            if (!contentHtml.contains("https://goo.gl/maps")) {
                contentHtml = contentHtml.replace("class=\"fotok-gomb"    , "id=\"fav\" class=\"fotok-gomb_aktiv");
            }
            contentHtml = contentHtml.replace("class=\"kedvencek-gomb", "id=\"fav\" class=\"kedvencek-gomb");
            contentHtml = contentHtml.replace("class=\"ertekeles-gomb", "id=\"rate\" class=\"ertekeles-gomb");
            boolean isFavourite = MyPreferences.isFavouritePage(this.context, this.id);
            boolean isRated = MyPreferences.isRatedPage(this.context, this.id);
            // String.replace swaps every occurrence, so any class containing kedvencek-gomb gains
            // the _aktiv suffix.
            if (isFavourite) {
                contentHtml = contentHtml.replace(KEDVENC_OFF, KEDVENC_ON);
            }
            if (isRated) {
                contentHtml = contentHtml.replace(ERTEKELES_OFF, ERTEKELES_ON);
            }

            // An audio id of zero or below counts as no audio.
            if (getContent().getAudioId() <= 0) {
                contentHtml = contentHtml.replace("class=\"play\"", "class=\"\"");
            }
            setContentPart(Enums.PagePartName.ptnBody, contentHtml);
        }
    }
}
