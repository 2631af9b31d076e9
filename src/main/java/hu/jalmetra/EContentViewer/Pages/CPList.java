package hu.jalmetra.EContentViewer.Pages;

/** A list page; the app's list pages extend it with their own body. */
public class CPList extends ContentPage {
    public CPList(int contentId, String lang) {
        super(contentId, lang);
    }
}
