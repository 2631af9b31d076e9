/*
 * Reads content categories from the content_categories table through the query helpers inherited
 * from BaseDAO, keeping one shared instance that the first getInstance call creates. Categories
 * are filtered by language and, optionally, by group. A content's group is found through its own
 * category or through the categories listed for it in content_dynamic_items. A table_info check
 * reports whether a column is present.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;

/** Categories of list items. */
public class ContentCategoryDAO extends BaseDAO<ContentCategory> {

    /**
     * Created lazily by the synchronized getInstance. The first caller's context is the one handed
     * to the superclass, and later contexts are ignored.
     */
    private static ContentCategoryDAO instance;

    private ContentCategoryDAO(Context context) {
        super(context, "content_categories", ContentCategory.class);
    }

    public static synchronized ContentCategoryDAO getInstance(Context context) {
        if (instance == null) instance = new ContentCategoryDAO(context);
        return instance;
    }

    /** The categories in lang of the groups (null or empty = all groups). */
    public ArrayList<ContentCategory> selectCategoriesByGroups(String lang, ArrayList<Integer> groups) {
        // An empty list counts like null. No IN clause is added and null takes the place of the
        // group list, so every group of the language comes back.
        boolean byGroup = groups != null && !groups.isEmpty();
        return list("SELECT * FROM content_categories WHERE lang = ?" + (byGroup ? " AND category_group IN " + in(groups) : "")
                + " ORDER BY id", lang, byGroup ? groups : null);
    }

    /** The group of the content's own category or, for a list page, of its offered categories; 0 if none. */
    public int selectCategoryGroupByContentId(int contentId) {
        // The UNION merges the content's own category with its dynamic-item categories. With no
        // ORDER BY, the first group returned wins when several match, and no match gives 0.
        ArrayList<Integer> groups = ids("SELECT category_group FROM content_categories WHERE id IN (SELECT category_id FROM contents"
                + " WHERE id = ? UNION SELECT category_id FROM content_dynamic_items WHERE content_id = ?)", contentId, contentId);
        return groups.isEmpty() ? 0 : groups.get(0);
    }

    public boolean checkIfColumnExists(String column) {
        try (Cursor c = db().rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) if (column.equals(c.getString(c.getColumnIndexOrThrow("name")))) return true;
        }
        return false;
    }
}
