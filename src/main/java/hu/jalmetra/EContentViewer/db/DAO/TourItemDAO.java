/*
 * Reads single tour stops from tour_items as TourItem beans; TourDAO writes these rows together
 * with their tours.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import hu.jalmetra.EContentViewer.Bean.TourItem;

public class TourItemDAO extends JsonDAO {

    private static TourItemDAO instance;

    private TourItemDAO(Context context) {
        super(context, "tour_items");
    }

    public static synchronized TourItemDAO getInstance(Context context) {
        if (instance == null) instance = new TourItemDAO(context);
        return instance;
    }

    /**
     * (id, lang) is the table's primary key, so at most one stop can match.
     */
    public TourItem selectByIdAndLang(int id, String lang) {
        return first(TourItem::new, "SELECT * FROM tour_items WHERE id = ? AND lang = ?", id, lang);
    }
}
