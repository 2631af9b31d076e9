/*
 * Lists the images of one event from event_images, ordered by id, through the BaseDAO list helper
 * on one lazily created instance.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import java.util.ArrayList;

import hu.jalmetra.EContentViewer.Bean.EventImage;

/** The images of events. */
public class EventImageDAO extends BaseDAO<EventImage> {

    private static EventImageDAO instance;

    private EventImageDAO(Context context) {
        super(context, "event_images", EventImage.class);
    }

    public static synchronized EventImageDAO getInstance(Context context) {
        if (instance == null) instance = new EventImageDAO(context);
        return instance;
    }

    public ArrayList<EventImage> selectImagesOfEvent(int eventId) {
        // Language plays no part here, so every image of the event is returned whatever language
        // is shown.
        return list("SELECT * FROM event_images WHERE event_id = ? ORDER BY id", eventId);
    }
}
