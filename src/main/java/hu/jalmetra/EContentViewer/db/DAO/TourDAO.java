/*
 * Reads and writes tours together with their stops, which live in the tours and tour_items tables.
 * Each full read passes a tour row through withItems, which loads that tour's stops in position
 * order and attaches them as items before the Tour is built. Writes replace each tour row and
 * rebuild its stops within one transaction.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;

public class TourDAO extends JsonDAO {

    private static TourDAO instance;

    private TourDAO(Context context) {
        super(context, "tours");
    }

    public static synchronized TourDAO getInstance(Context context) {
        if (instance == null) instance = new TourDAO(context);
        return instance;
    }

    /**
     * Costs one extra query per tour row; stops are matched to the row on both tour id and
     * language.
     */
    private Tour withItems(JSONObject row) {
        try {
            JSONArray items = new JSONArray();
            for (TourItem item : query(TourItem::new, "SELECT * FROM tour_items WHERE tourId = ? AND lang = ? ORDER BY position",
                    row.getInt("id"), row.getString("lang"))) items.put(item.getJson());
            return new Tour(row.put("items", items));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public Tour selectByIdAndLang(int id, String lang) {
        // LIMIT 1 is applied in SQL before mapping, so stops are loaded for one tour only.
        return first(this::withItems, "SELECT * FROM tours WHERE id = ? AND lang = ?", id, lang);
    }

    public List<Integer> selectAllIds(String lang) {
        return ids("SELECT id FROM tours WHERE lang = ? ORDER BY name", lang);
    }

    /** The tours that have a stop at the sight. */
    public List<Tour> selectAllBySight(int sightId, String lang) {
        // lang is bound twice: once for the tours and once for their stops.
        return query(this::withItems, "SELECT * FROM tours WHERE lang = ? AND id IN (SELECT tourId FROM tour_items"
                + " WHERE lang = ? AND sightId = ?) ORDER BY name", lang, lang, sightId);
    }

    /** Tour id -> last update, of the tours stored in lang. */
    public Map<Integer, Date> selectUpdateInfo(String lang) {
        Map<Integer, Date> info = new HashMap<>();
        // Only id and updatedAt are read, so each Tour holds just those keys and has no stops
        // loaded.
        for (Tour t : query(Tour::new, "SELECT id, updatedAt FROM tours WHERE lang = ?", lang)) info.put(t.getId(), t.getUpdatedAtDate());
        return info;
    }

    /** Stores the tours with their stops (a tour's old stops go). */
    public void insertOrUpdateAll(List<Tour> tours) {
        db().beginTransaction();
        try {
            for (Tour t : tours) {
                insert(table, t.getJson());
                // The tour's old stops in this language are removed first, so stops missing from
                // the new list disappear.
                db().execSQL("DELETE FROM tour_items WHERE tourId = ? AND lang = ?", new Object[]{t.getId(), t.getLang()});
                for (TourItem item : t.getItems()) {
                    JSONObject o = item.getJson();
                    // Each stop is given its tour id and language before insert, because these
                    // columns tie tour_items rows to their tour.
                    o.put("tourId", t.getId()).put("lang", t.getLang());
                    insert("tour_items", o);
                }
            }
            db().setTransactionSuccessful();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        } finally {
            db().endTransaction();
        }
    }

    public void deleteAll(List<Integer> ids) {
        deleteIn(table, "id", ids);
        // Removes the tours and their stops in every language; an empty list does nothing.
        deleteIn("tour_items", "tourId", ids);
    }
}
