/*
 * Reads event categories from event_categories through the BaseDAO helpers on one lazily created
 * instance. It returns either all ids in order or the categories linked to one event.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import java.util.ArrayList;

import hu.jalmetra.EContentViewer.Bean.EventCategory;

/** The categories of events. */
public class EventCategoryDAO extends BaseDAO<EventCategory> {

    private static EventCategoryDAO instance;

    private EventCategoryDAO(Context context) {
        super(context, "event_categories", EventCategory.class);
    }

    public static synchronized EventCategoryDAO getInstance(Context context) {
        if (instance == null) instance = new EventCategoryDAO(context);
        return instance;
    }

    public ArrayList<Integer> selectAllIds() {
        return ids("SELECT id FROM event_categories ORDER BY id");
    }

    /** The categories of the event (linked through native_events). */
    public ArrayList<EventCategory> selectCategoriesToEvent(int eventId) {
        // native_events serves as the link from event to category. An event linked twice to the
        // same category returns that category twice, because there is no DISTINCT.
        return list("SELECT c.* FROM event_categories c JOIN native_events n ON n.category_id = c.id WHERE n.event_id = ? ORDER BY c.id", eventId);
    }
}
