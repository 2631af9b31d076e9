package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import java.util.ArrayList;

import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ContentToContent;

/** The children of list pages, per ordering. */
public class ContentToContentDAO extends BaseDAO<ContentToContent> {

    private static ContentToContentDAO instance;

    private ContentToContentDAO(Context context) {
        super(context, "content_to_content", ContentToContent.class);
    }

    public static synchronized ContentToContentDAO getInstance(Context context) {
        if (instance == null) instance = new ContentToContentDAO(context);
        return instance;
    }

    /** The children of a list page in its default ordering. */
    public ArrayList<Content> getChildren(int contentId, String lang) {
        ContentDAO contents = ContentDAO.getInstance(context);
        return contents.children(contentId, lang, contents.selectDefaultOrdering(contentId, lang), null, null);
    }

    /** The children of a list page under the ordering, in the categories (null or empty = all). */
    public ArrayList<Content> getChildrenOrderedAndSelected(int contentId, String lang, int ordering, ArrayList<Integer> cats) {
        return ContentDAO.getInstance(context).children(contentId, lang, ordering, cats, null);
    }
}
