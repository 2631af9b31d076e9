/*
 * Singleton extension of GpsCoordinatesDAO. selectWithDistance selects the map points of a list
 * page's children in one language, optionally limited to categories in SQL, then keeps only the
 * points within a radius in Java using Location.distanceBetween.
 */
package hu.jalmetra.aranyhomok.db.DAO;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;

public class MyGpsCoordinatesDAO extends GpsCoordinatesDAO {

    private static MyGpsCoordinatesDAO instance;

    private MyGpsCoordinatesDAO(Context context) {
        super(context);
    }

    public static synchronized MyGpsCoordinatesDAO getInstance(Context context) {
        if (instance == null) instance = new MyGpsCoordinatesDAO(context);
        return instance;
    }

    /**
     * The map points of the items of list page contentId that are in one of the categories (null or
     * empty: any) and at most km kilometres from location.
     */
    public List<GpsCoordinates> selectWithDistance(int contentId, String lang, ArrayList<Integer> categoryIds, Location location, int km) {
        String sql = "SELECT g.* FROM gps_coordinates g JOIN contents c ON c.id = g.contentId AND c.lang = g.lang"
                + " WHERE g.lang = ? AND c.id IN (SELECT child_id FROM content_to_content WHERE parent_id = ?)";
        boolean byCategory = categoryIds != null && !categoryIds.isEmpty();
        // The category clause is appended only for a non-empty list.
        if (byCategory) sql += " AND c.category_id IN " + in(categoryIds);
        List<GpsCoordinates> result = new ArrayList<>();
        // distanceBetween writes the distance in metres into index 0; one array is reused for
        // every row.
        float[] metres = new float[1];
        // The category list is passed as an argument only when the IN clause was added, so the
        // arguments stay in step with the SQL.
        for (GpsCoordinates g : query(GpsCoordinates::new, sql, lang, contentId, byCategory ? categoryIds : null)) {
            // location must be non-null whenever a row comes back.
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), g.getGpsLat(), g.getGpsLng(), metres);
            // The limit is inclusive and in metres: km 5 keeps a point 4999.5 m away and drops one
            // 5000.1 m away; km 0 keeps only points exactly at location.
            if (metres[0] <= km * 1000f) result.add(g);
        }
        return result;
    }
}
