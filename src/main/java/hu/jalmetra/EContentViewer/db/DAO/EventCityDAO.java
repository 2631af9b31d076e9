/*
 * Reads event towns from event_cities through the BaseDAO helpers on one shared instance. Towns
 * are found either by exact name or as the set that hosts an event in a language.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import java.util.ArrayList;

import hu.jalmetra.EContentViewer.Bean.EventCity;

/** The towns of events. */
public class EventCityDAO extends BaseDAO<EventCity> {

    private static EventCityDAO instance;

    private EventCityDAO(Context context) {
        super(context, "event_cities", EventCity.class);
    }

    public static synchronized EventCityDAO getInstance(Context context) {
        if (instance == null) instance = new EventCityDAO(context);
        return instance;
    }

    /** The town, or null. */
    public EventCity selectByName(String name) {
        return first("SELECT * FROM event_cities WHERE name = ?", name);
    }

    /** The towns that have an event in lang (event_params.city), by name. */
    public ArrayList<EventCity> selectAll(String lang) {
        // Towns match by name against the event_params.city text, so a town stored with a
        // different spelling or case is left out. The join to events only checks that the event
        // exists in lang.
        return list("SELECT * FROM event_cities WHERE name IN (SELECT p.city FROM event_params p JOIN events e"
                + " ON e.event_id = p.event_id AND e.lang = ?) ORDER BY name", lang);
    }
}
