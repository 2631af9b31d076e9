/*
 * Reads national values as NationalValue beans, either by their (id, lang) key or through a search
 * whose SQL is built one clause at a time.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import hu.jalmetra.EContentViewer.Bean.NationalValue;

public class NationalValueDAO extends JsonDAO {

    private static NationalValueDAO instance;

    private NationalValueDAO(Context context) {
        super(context, "national_values");
    }

    public static synchronized NationalValueDAO getInstance(Context context) {
        if (instance == null) instance = new NationalValueDAO(context);
        return instance;
    }

    public NationalValue selectByIdAndLang(int id, String lang) {
        return first(NationalValue::new, "SELECT * FROM national_values WHERE id = ? AND lang = ?", id, lang);
    }

    /**
     * Ids by name of the values in one of the categories whose text holds word and
     * that are listed in the value store named store (each null/empty: any).
     */
    public ArrayList<Integer> selectBySearchWordAndCity(ArrayList<Integer> categoryIds, String lang, String word, String store) {
        // Bind arguments are added in the same order as the clauses that hold their placeholders:
        // lang, three LIKE patterns, store, then the category list.
        List<Object> args = new ArrayList<>();
        args.add(lang);
        String sql = "SELECT id FROM national_values v WHERE lang = ?";
        if (word != null && !word.isEmpty()) {
            sql += " AND (name LIKE ? OR shortDescription LIKE ? OR description LIKE ?)";
            // The same pattern fills all three LIKE placeholders. For example, word "lake" gives
            // "%lake%", which matches anywhere in the field; % and _ inside word also act as
            // wildcards.
            for (int n = 0; n < 3; n++) args.add("%" + word + "%");
        }
        if (store != null && !store.isEmpty()) {
            // The store is matched by name within the value's own language, through the correlated
            // alias v.
            sql += " AND storeId IN (SELECT id FROM national_value_stores s WHERE s.lang = v.lang AND s.name = ?)";
            args.add(store);
        }
        if (categoryIds != null && !categoryIds.isEmpty()) {
            sql += " AND categoryId IN " + in(categoryIds);
            args.add(categoryIds);
        }
        return ids(sql + " ORDER BY name", args.toArray());
    }
}
