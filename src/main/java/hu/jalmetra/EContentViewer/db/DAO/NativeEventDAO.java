package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import java.util.ArrayList;

import hu.jalmetra.EContentViewer.Bean.NativeEvent;

/** The event-category links and the event search. */
public class NativeEventDAO extends BaseDAO<NativeEvent> {

    private static NativeEventDAO instance;

    private NativeEventDAO(Context context) {
        super(context, "native_events", NativeEvent.class);
    }

    public static synchronized NativeEventDAO getInstance(Context context) {
        if (instance == null) instance = new NativeEventDAO(context);
        return instance;
    }

    /**
     * The ids of the event instances in lang that overlap [from, to] (ms), by start; word (in title or description),
     * city (event_params.city) and categories filter when not null or empty.
     */
    public ArrayList<Integer> selectEventsByParams(String word, String city, long from, long to, ArrayList<Integer> cats, String lang) {
        boolean byWord = word != null && !word.isEmpty(), byCity = city != null && !city.isEmpty(), byCat = cats != null && !cats.isEmpty();
        return ids("SELECT i.event_instance_id FROM event_instances i JOIN events e ON e.event_id = i.event_id AND e.lang = ?"
                        + " LEFT JOIN event_params p ON p.event_id = i.event_id WHERE i.start <= ? AND i.end >= ?"
                        + (byWord ? " AND (e.title LIKE ? OR e.description LIKE ?)" : "")
                        + (byCity ? " AND p.city = ?" : "")
                        + (byCat ? " AND EXISTS (SELECT 1 FROM native_events n WHERE n.event_id = i.event_id AND n.category_id IN " + in(cats) + ")" : "")
                        + " ORDER BY i.start, i.event_instance_id",
                lang, to, from, byWord ? new Object[]{"%" + word + "%", "%" + word + "%"} : null, byCity ? city : null, byCat ? cats : null);
    }
}
