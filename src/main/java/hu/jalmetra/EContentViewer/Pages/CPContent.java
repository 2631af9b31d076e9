package hu.jalmetra.EContentViewer.Pages;

/** A plain content page: the row's start and end HTML. */
public class CPContent extends ContentPage {
    public CPContent(int contentId, String lang) {
        super(contentId, lang);
    }
}
