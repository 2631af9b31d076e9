/*
 * Reads GPS coordinate rows from the gps_coordinates table as GpsCoordinates beans, using
 * JsonDAO's row-to-JSON mapping and its LIMIT 1 lookup. The first getInstance call makes the one
 * shared instance.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;

public class GpsCoordinatesDAO extends JsonDAO {

    private static GpsCoordinatesDAO instance;

    protected GpsCoordinatesDAO(Context context) {
        super(context, "gps_coordinates");
    }

    public static synchronized GpsCoordinatesDAO getInstance(Context context) {
        if (instance == null) instance = new GpsCoordinatesDAO(context);
        return instance;
    }

    /**
     * The id is matched in any language with no ORDER BY, so when the id exists in several
     * languages, SQLite decides which row comes back.
     */
    public GpsCoordinates selectById(int id) {
        return first(GpsCoordinates::new, "SELECT * FROM gps_coordinates WHERE id = ?", id);
    }

    /**
     * Several rows can share a content id and language; ORDER BY id plus the LIMIT 1 that first
     * appends picks the one with the smallest id.
     */
    public GpsCoordinates selectByContentId(int contentId, String lang) {
        return first(GpsCoordinates::new, "SELECT * FROM gps_coordinates WHERE contentId = ? AND lang = ? ORDER BY id", contentId, lang);
    }

    public GpsCoordinates selectFirstByContentId(int contentId) {
        return first(GpsCoordinates::new, "SELECT * FROM gps_coordinates WHERE contentId = ? ORDER BY id", contentId);
    }

    public List<GpsCoordinates> selectByContentIds(List<Integer> contentIds, String lang) {
        return query(GpsCoordinates::new, "SELECT * FROM gps_coordinates WHERE lang = ? AND contentId IN " + in(contentIds), lang, contentIds);
    }

    public List<GpsCoordinates> selectByCategoryIds(ArrayList<Integer> categoryIds, String lang) {
        return query(GpsCoordinates::new, "SELECT * FROM gps_coordinates WHERE lang = ? AND gpsCategoryId IN " + in(categoryIds), lang, categoryIds);
    }
}
