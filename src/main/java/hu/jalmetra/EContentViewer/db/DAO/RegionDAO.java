/*
 * Gives JsonDAO's generic reads and writes, such as clear and insertAll, for the regions table; it
 * adds no queries.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

public class RegionDAO extends JsonDAO {

    private static RegionDAO instance;

    private RegionDAO(Context context) {
        super(context, "regions");
    }

    public static synchronized RegionDAO getInstance(Context context) {
        if (instance == null) instance = new RegionDAO(context);
        return instance;
    }
}
