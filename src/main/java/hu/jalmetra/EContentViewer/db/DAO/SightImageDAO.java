/*
 * Reads a sight's image gallery from the images column of the sights table. The inherited clear
 * and insertAll also act on the sights table.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import java.util.ArrayList;

import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightImage;

public class SightImageDAO extends JsonDAO {

    private static SightImageDAO instance;

    private SightImageDAO(Context context) {
        super(context, "sights");
    }

    public static synchronized SightImageDAO getInstance(Context context) {
        if (instance == null) instance = new SightImageDAO(context);
        return instance;
    }

    /** The images of a sight (kept as JSON in the sight's row). */
    public ArrayList<SightImage> selectImagesOfSight(int sightId) {
        // Only id and images are read, so the Sight holds just those keys; no matching row gives
        // an empty list.
        Sight sight = first(Sight::new, "SELECT id, images FROM sights WHERE id = ?", sightId);
        return sight == null ? new ArrayList<>() : new ArrayList<>(sight.getImageGallery());
    }
}
