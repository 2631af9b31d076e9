package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums.PagePartName;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;

import java.util.ArrayList;

/**
 * A list whose items the screen has selected and ordered (listItems); without them, the children
 * of the content. The first INITIAL_ITEMS are rendered, the rest come through the infinite scroll.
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
    protected void renderBody() {
        Content c = getContent();
        if (c == null) {
            return;
        }
        if (listItems == null) {
            listItems = ContentToContentDAO.getInstance(context).getChildren(c.getId(), lang);
        }
        StringBuilder sb = new StringBuilder(html(c.getContent_start()));
        for (int i = 0; i < listItems.size() && i < INITIAL_ITEMS; i++) {
            sb.append(html(listItems.get(i).getContent_start()));
        }
        setContentPart(PagePartName.ptnBody, sb.append(html(c.getContent_end())).toString());
    }

    @Override
    public String getListItemHtml(int index) {
        return listItems != null && index >= 0 && index < listItems.size()
                ? html(listItems.get(index).getContent_start()) : "";
    }
}
