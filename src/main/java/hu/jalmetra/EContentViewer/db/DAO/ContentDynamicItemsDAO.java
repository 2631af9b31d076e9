/*
 * Reads content_dynamic_items through the BaseDAO helpers, on one lazily created instance, to find
 * the category ids that start out selected on a list page.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import java.util.ArrayList;

import hu.jalmetra.EContentViewer.db.Bean.ContentDynamicItems;

/** The categories that dynamic list pages offer. */
public class ContentDynamicItemsDAO extends BaseDAO<ContentDynamicItems> {

    private static ContentDynamicItemsDAO instance;

    private ContentDynamicItemsDAO(Context context) {
        super(context, "content_dynamic_items", ContentDynamicItems.class);
    }

    public static synchronized ContentDynamicItemsDAO getInstance(Context context) {
        if (instance == null) instance = new ContentDynamicItemsDAO(context);
        return instance;
    }

    /** The category ids selected when the list page opens. */
    public ArrayList<Integer> selectDefaultByContentId(int contentId) {
        // Only rows flagged is_default = 1 count. Ordering by category_id keeps the result stable,
        // and a page with no flagged rows yields no ids.
        return ids("SELECT category_id FROM content_dynamic_items WHERE content_id = ? AND is_default = 1 ORDER BY category_id", contentId);
    }
}
