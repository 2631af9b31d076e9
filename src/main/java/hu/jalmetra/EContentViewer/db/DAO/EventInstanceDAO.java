package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import java.util.ArrayList;

import hu.jalmetra.EContentViewer.db.Bean.EventInstance;

/** The occurrences of events. An event's instances count for a language when the event exists in it. */
public class EventInstanceDAO extends BaseDAO<EventInstance> {

    private static EventInstanceDAO instance;

    private EventInstanceDAO(Context context) {
        super(context, "event_instances", EventInstance.class);
    }

    public static synchronized EventInstanceDAO getInstance(Context context) {
        if (instance == null) instance = new EventInstanceDAO(context);
        return instance;
    }

    private static final String IN_LANG = " AND EXISTS (SELECT 1 FROM events e WHERE e.event_id = i.event_id AND e.lang = ?)";

    /** The instance, or null. */
    public EventInstance getEventInstanceById(int eventInstanceId) {
        return first("SELECT * FROM event_instances WHERE event_instance_id = ?", eventInstanceId);
    }

    public EventInstance selectByIdAndLang(int eventInstanceId, String lang) {
        return first("SELECT * FROM event_instances i WHERE event_instance_id = ?" + IN_LANG, eventInstanceId, lang);
    }

    /** The instances of the event, by start. */
    public ArrayList<EventInstance> selectByEventID(int eventId, String lang) {
        return list("SELECT * FROM event_instances i WHERE event_id = ?" + IN_LANG + " ORDER BY start, event_instance_id", eventId, lang);
    }

    public ArrayList<Integer> selectIdsByEventID(int eventId, String lang) {
        return ids("SELECT event_instance_id FROM event_instances i WHERE event_id = ?" + IN_LANG + " ORDER BY start, event_instance_id",
                eventId, lang);
    }

    /** The instance ids of the child events of an event, by start. */
    public ArrayList<Integer> selectEventInstancesByParentId(int parentEventId) {
        return ids("SELECT i.event_instance_id FROM event_instances i JOIN event_params p ON p.event_id = i.event_id"
                + " WHERE p.parent_id = ? ORDER BY i.start, i.event_instance_id", parentEventId);
    }
}
