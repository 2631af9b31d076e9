/*
 * Reads an event's detail row from event_params by event id, through the BaseDAO helper, on one
 * lazily created shared instance.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import hu.jalmetra.EContentViewer.Bean.EventParams;

/** The details of events. */
public class EventParamsDAO extends BaseDAO<EventParams> {

    private static EventParamsDAO instance;

    private EventParamsDAO(Context context) {
        super(context, "event_params", EventParams.class);
    }

    public static synchronized EventParamsDAO getInstance(Context context) {
        if (instance == null) instance = new EventParamsDAO(context);
        return instance;
    }

    /** The event's details, or null. */
    public EventParams selectByEventId(int eventId) {
        // No language filter applies, so the same details serve every language of the event. With
        // no ORDER BY, which row wins among several is not fixed.
        return first("SELECT * FROM event_params WHERE event_id = ?", eventId);
    }
}
