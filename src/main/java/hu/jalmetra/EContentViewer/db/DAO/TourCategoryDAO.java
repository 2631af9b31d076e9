/*
 * Reads tour categories by id and language as TourCategory beans, with JsonDAO's generic writes
 * for the table.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import hu.jalmetra.EContentViewer.Bean.TourCategory;

public class TourCategoryDAO extends JsonDAO {

    private static TourCategoryDAO instance;

    private TourCategoryDAO(Context context) {
        super(context, "tour_categories");
    }

    public static synchronized TourCategoryDAO getInstance(Context context) {
        if (instance == null) instance = new TourCategoryDAO(context);
        return instance;
    }

    /**
     * id and lang form the table's primary key, so at most one row can match.
     */
    public TourCategory selectByIdAndLang(int id, String lang) {
        return first(TourCategory::new, "SELECT * FROM tour_categories WHERE id = ? AND lang = ?", id, lang);
    }
}
