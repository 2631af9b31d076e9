/*
 * Reads sight categories as SightCategory beans, either by group within a language or by id, using
 * JsonDAO's row mapping.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import java.util.ArrayList;

import hu.jalmetra.EContentViewer.Bean.SightCategory;

public class SightCategoryDAO extends JsonDAO {

    private static SightCategoryDAO instance;

    private SightCategoryDAO(Context context) {
        super(context, "sight_categories");
    }

    public static synchronized SightCategoryDAO getInstance(Context context) {
        if (instance == null) instance = new SightCategoryDAO(context);
        return instance;
    }

    public ArrayList<SightCategory> selectAllByGroup(String lang, int group) {
        return query(SightCategory::new, "SELECT * FROM sight_categories WHERE lang = ? AND categoryGroup = ? ORDER BY name", lang, group);
    }

    /**
     * Uses the same filter and name order as selectAllByGroup, so these ids line up one to one
     * with that method's beans.
     */
    public ArrayList<Integer> selectAllIdsByGroup(String lang, int group) {
        return ids("SELECT id FROM sight_categories WHERE lang = ? AND categoryGroup = ? ORDER BY name", lang, group);
    }

    /**
     * The id is matched in any language; with no ORDER BY, SQLite decides which language's row is
     * returned.
     */
    public SightCategory selectById(int id) {
        return first(SightCategory::new, "SELECT * FROM sight_categories WHERE id = ?", id);
    }

    public SightCategory selectByIdAndLang(int id, String lang) {
        return first(SightCategory::new, "SELECT * FROM sight_categories WHERE id = ? AND lang = ?", id, lang);
    }
}
