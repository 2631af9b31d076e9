/*
 * Singleton DAO over the content_to_content table. selectOrderingIds lists the distinct ordering
 * ids under which a parent page has at least one child content row in the given language.
 */
package hu.jalmetra.aranyhomok.db.DAO;

import android.content.Context;

import java.util.ArrayList;

import hu.jalmetra.EContentViewer.db.Bean.ContentToContent;
import hu.jalmetra.EContentViewer.db.DAO.BaseDAO;

/** The orderings that list pages offer. */
public class MyContentToContentDAO extends BaseDAO<ContentToContent> {

    private static MyContentToContentDAO instance;

    private MyContentToContentDAO(Context context) {
        super(context, "content_to_content", ContentToContent.class);
    }

    /**
     * Created once; later calls return the instance built with the first caller's context.
     */
    public static synchronized MyContentToContentDAO getInstance(Context context) {
        if (instance == null) instance = new MyContentToContentDAO(context);
        return instance;
    }

    /** The ordering ids under which the list page has children in lang, ascending. */
    public ArrayList<Integer> selectOrderingIds(int contentId, String lang) {
        // The language ? in the JOIN comes before the parent ? in WHERE, so the arguments go lang
        // first, then contentId. DISTINCT collapses an ordering that has many children.
        return ids("SELECT DISTINCT cc.ordering_id FROM content_to_content cc JOIN contents c ON c.id = cc.child_id AND c.lang = ?"
                + " WHERE cc.parent_id = ? ORDER BY cc.ordering_id", lang, contentId);
    }
}
