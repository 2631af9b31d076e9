package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import java.util.ArrayList;

import hu.jalmetra.EContentViewer.db.Bean.Event;

/** Events (one row per event and language). */
public class EventDAO extends BaseDAO<Event> {

    private static EventDAO instance;

    private EventDAO(Context context) {
        super(context, "events", Event.class);
    }

    public static synchronized EventDAO getInstance(Context context) {
        if (instance == null) instance = new EventDAO(context);
        return instance;
    }

    public Event selectByPriKey(int eventId, String lang) {
        return first("SELECT * FROM events WHERE event_id = ? AND lang = ?", eventId, lang);
    }

    public Event selectByEventInstanceIdAndLang(int eventInstanceId, String lang) {
        return first("SELECT e.* FROM events e JOIN event_instances i ON i.event_id = e.event_id"
                + " WHERE i.event_instance_id = ? AND e.lang = ?", eventInstanceId, lang);
    }

    /** All highlighted events in lang. */
    public ArrayList<Event> selectHighlightedEvents(String lang) {
        return list("SELECT * FROM events WHERE lang = ? AND highlighted = 1 ORDER BY event_id", lang);
    }

    /** Highlighted events that have an instance not over yet, the soonest first. */
    public ArrayList<Event> selectValidHighlightedEvents(String lang) {
        return valid("highlighted", lang);
    }

    /** Contest events that have an instance not over yet, the soonest first. */
    public ArrayList<Event> selectValidContestEvents(String lang) {
        return valid("contest", lang);
    }

    private ArrayList<Event> valid(String flag, String lang) {
        long now = System.currentTimeMillis();
        return list("SELECT e.* FROM events e JOIN event_instances i ON i.event_id = e.event_id AND i.end >= ?"
                + " WHERE e.lang = ? AND e." + flag + " = 1 GROUP BY e.event_id ORDER BY MIN(i.start), e.event_id", now, lang);
    }
}
