/*
 * Reads and writes sights as Sight beans and keeps the sight_category_links table in step with
 * each sight's category list. Searches return ids filtered by text, town and categories, where
 * categories are matched through the link table. Writes replace a sight row, then rebuild its
 * links in the same transaction.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import hu.jalmetra.EContentViewer.Bean.Sight;

public class SightDAO extends JsonDAO {

    private static SightDAO instance;

    private SightDAO(Context context) {
        super(context, "sights");
    }

    public static synchronized SightDAO getInstance(Context context) {
        if (instance == null) instance = new SightDAO(context);
        return instance;
    }

    public Sight selectByIdAndLang(int id, String lang) {
        return first(Sight::new, "SELECT * FROM sights WHERE id = ? AND lang = ?", id, lang);
    }

    public List<Sight> selectByIds(List<Integer> ids, String lang) {
        // A null or empty list returns at once, so no query with an empty IN list is built.
        if (ids == null || ids.isEmpty()) return new ArrayList<>();
        return query(Sight::new, "SELECT * FROM sights WHERE lang = ? AND id IN " + in(ids) + " ORDER BY name", lang, ids);
    }

    public List<Sight> selectAll(String lang) {
        return query(Sight::new, "SELECT * FROM sights WHERE lang = ? ORDER BY name", lang);
    }

    /** Ids by name of the sights in one of the categories whose text holds word and whose town is city (each null/empty: any). */
    public ArrayList<Integer> selectSightsBySearchWordAndCity(ArrayList<Integer> categoryIds, String lang, String word, String city) {
        List<Object> args = new ArrayList<>();
        args.add(lang);
        String sql = "SELECT id FROM sights s WHERE lang = ?";
        if (word != null && !word.isEmpty()) {
            sql += " AND (name LIKE ? OR shortDescription LIKE ? OR longDescription LIKE ?)";
            // One pattern per LIKE placeholder; for example, word "castle" adds "%castle%" three
            // times after lang.
            for (int n = 0; n < 3; n++) args.add("%" + word + "%");
        }
        if (city != null && !city.isEmpty()) {
            sql += " AND city = ?";
            args.add(city);
        }
        if (categoryIds != null && !categoryIds.isEmpty()) {
            // Using EXISTS over the links, in the sight's own language, keeps each sight once even
            // when several of its categories match.
            sql += " AND EXISTS (SELECT 1 FROM sight_category_links l WHERE l.sightId = s.id AND l.lang = s.lang"
                    + " AND l.categoryId IN " + in(categoryIds) + ")";
            args.add(categoryIds);
        }
        return ids(sql + " ORDER BY name", args.toArray());
    }

    public ArrayList<Integer> selectSightIdsByCity(String lang, String city, ArrayList<Integer> categoryIds) {
        // A null word switches off the text filter, leaving only the town and category filters.
        return selectSightsBySearchWordAndCity(categoryIds, lang, null, city);
    }

    public void insertOrUpdateAll(List<Sight> sights) {
        db().beginTransaction();
        try {
            for (Sight s : sights) {
                insert(table, s.getJson());
                // The sight's old links in this language are removed first, so categories taken
                // off the sight stop matching.
                db().execSQL("DELETE FROM sight_category_links WHERE sightId = ? AND lang = ?", new Object[]{s.getId(), s.getLang()});
                for (int c : s.getCategories()) {
                    // OR IGNORE skips a category that is listed twice for the same sight.
                    db().execSQL("INSERT OR IGNORE INTO sight_category_links (sightId, lang, categoryId) VALUES (?, ?, ?)",
                            new Object[]{s.getId(), s.getLang(), c});
                }
            }
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    public void deleteAll(List<Integer> ids) {
        // Each id loses its rows and links in every language; an empty list does nothing.
        deleteIn(table, "id", ids);
        deleteIn("sight_category_links", "sightId", ids);
    }
}
