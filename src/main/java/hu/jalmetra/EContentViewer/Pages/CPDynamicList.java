package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.db.Bean.Content;

import java.util.ArrayList;

/**
 * A list whose items the screen has selected and ordered (listItems); the app's page renders the
 * first INITIAL_ITEMS, the rest come through the infinite scroll.
 */
public class CPDynamicList extends ContentPage {
    /** Items rendered at once; the scroll script asks for the next ones from this index. */
    public static final int INITIAL_ITEMS = 10;
    /** Set when a fresh device location may be used by the next render; list pages clear it. */
    public static boolean locationReady = false;

    protected ArrayList<Content> listItems;

    public CPDynamicList(int contentId, String lang) {
        super(contentId, lang);
    }

    @Override
    public String getListItemHtml(int index) {
        return listItems != null && index >= 0 && index < listItems.size()
                ? html(listItems.get(index).getContent_start()) : "";
    }
}
