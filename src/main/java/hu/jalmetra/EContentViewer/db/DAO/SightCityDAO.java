/*
 * Keeps towns with their coordinates in the sight_cities table, writing and reading the columns by
 * hand instead of through JsonDAO. insertAll stores towns once for all languages. selectAll then
 * keeps only the towns named by the sights of one language.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

/** The towns that have sights. */
public class SightCityDAO {

    private static SightCityDAO instance;
    private final Context context;

    private SightCityDAO(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SightCityDAO getInstance(Context context) {
        if (instance == null) instance = new SightCityDAO(context);
        return instance;
    }

    public void clear() {
        DatabaseHandler.getInstance(context).getDb().delete("sight_cities", null, null);
    }

    public void insertAll(List<EventCity> cities) {
        SQLiteDatabase db = DatabaseHandler.getInstance(context).getDb();
        db.beginTransaction();
        // All towns go in one transaction, which is rolled back as a whole if any insert throws.
        try {
            for (EventCity c : cities) {
                // name is the primary key, so a later town with the same name replaces the earlier
                // one.
                db.execSQL("INSERT OR REPLACE INTO sight_cities (name, id, latitude, longitude) VALUES (?, ?, ?, ?)",
                        new Object[]{c.getName(), c.getId(), c.getLatitude(), c.getLongitude()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The towns that have sights in lang, by name. */
    public List<EventCity> selectAll(String lang) {
        List<EventCity> result = new ArrayList<>();
        // A town is listed only when some sight in lang names it as its city; the match is on the
        // name text, not on an id.
        try (Cursor c = DatabaseHandler.getInstance(context).getDb().rawQuery("SELECT id, name, latitude, longitude FROM sight_cities"
                + " WHERE name IN (SELECT city FROM sights WHERE lang = ?) ORDER BY name", new String[]{lang})) {
            while (c.moveToNext()) {
                EventCity city = new EventCity();
                // Columns are read by position, in the order of the SELECT list.
                city.setId(c.getInt(0));
                city.setName(c.getString(1));
                city.setLatitude(c.getDouble(2));
                city.setLongitude(c.getDouble(3));
                result.add(city);
            }
        }
        return result;
    }
}
