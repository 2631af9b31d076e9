/*
 * Stores ratings in the rates table, keyed by item id and type. The photo list is kept as JSON
 * array text in a single column and parsed back into a list on read.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import hu.jalmetra.EContentViewer.db.Bean.Rate;

/** The photos attached to ratings (table of RATE_TABLES; photos as a JSON array). */
public class RateDAO extends BaseDAO<Rate> {

    private static RateDAO instance;

    private RateDAO(Context context) {
        super(context, "rates", Rate.class);
    }

    public static synchronized RateDAO getInstance(Context context) {
        if (instance == null) instance = new RateDAO(context);
        return instance;
    }

    /** The rating of the item, or null. */
    public Rate selectByIdAndType(int id, String type) {
        String photos = string("SELECT photos FROM rates WHERE id = ? AND type = ?", id, type);
        // A null photos text from string is reported as no rating.
        if (photos == null) return null;
        List<String> list = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(photos);
            for (int i = 0; i < a.length(); i++) list.add(a.getString(i));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Rate(id, type, list);
    }

    public void insertOrUpdate(Rate rate) {
        ContentValues v = new ContentValues();
        v.put("id", rate.getId());
        v.put("type", rate.getType());
        // The list is written as JSON text; for example, photos a.jpg and b.jpg give
        // ["a.jpg","b.jpg"]. REPLACE on the (id, type) key overwrites any earlier rating.
        v.put("photos", new JSONArray(rate.getPhotos()).toString());
        db().insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
