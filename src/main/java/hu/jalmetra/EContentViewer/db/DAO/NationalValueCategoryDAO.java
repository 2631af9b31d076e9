/*
 * Gives JsonDAO's generic reads and writes, such as clear and insertAll, for the
 * national_value_categories table; it adds no queries of its own.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

public class NationalValueCategoryDAO extends JsonDAO {

    private static NationalValueCategoryDAO instance;

    private NationalValueCategoryDAO(Context context) {
        super(context, "national_value_categories");
    }

    public static synchronized NationalValueCategoryDAO getInstance(Context context) {
        if (instance == null) instance = new NationalValueCategoryDAO(context);
        return instance;
    }
}
