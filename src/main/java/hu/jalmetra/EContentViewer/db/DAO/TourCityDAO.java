/*
 * Gives JsonDAO's generic reads and writes, such as clear and insertAll, for the tour_cities
 * table; it adds no queries.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

public class TourCityDAO extends JsonDAO {

    private static TourCityDAO instance;

    private TourCityDAO(Context context) {
        super(context, "tour_cities");
    }

    public static synchronized TourCityDAO getInstance(Context context) {
        if (instance == null) instance = new TourCityDAO(context);
        return instance;
    }
}
