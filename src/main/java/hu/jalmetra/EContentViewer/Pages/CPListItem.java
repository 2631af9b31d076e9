package hu.jalmetra.EContentViewer.Pages;

/** The template of one list item; list pages read its start HTML. Id 0 means "no template". */
public class CPListItem extends ContentPage {
    public CPListItem(int contentId, String lang) {
        super(contentId, lang);
    }
}
