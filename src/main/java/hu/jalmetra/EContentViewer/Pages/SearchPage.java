package hu.jalmetra.EContentViewer.Pages;

/** A search form page. */
public class SearchPage extends ContentPage {
    /** Set when a fresh device location may be used by the next render; list pages clear it. */
    public static boolean locationReady = false;

    public SearchPage(int contentId, String lang) {
        super(contentId, lang);
    }
}
