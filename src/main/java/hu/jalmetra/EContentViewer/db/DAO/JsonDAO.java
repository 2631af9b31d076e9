/*
 * Subclasses name their table in the constructor, read through query, first and ids, and write
 * through insert and insertAll. Every call reaches the database through DatabaseHandler.getDb. The
 * write path looks up each table's columns once and caches them for all subclasses.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import hu.jalmetra.EContentViewer.Bean.JsonBean;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

/**
 * Base of the DAOs whose beans are JsonBeans: a row is read into a JSON object (column name -> value)
 * and a bean's JSON object is written into the columns of the same names.
 */
public abstract class JsonDAO {

    /**
     * Maps a table name to its column names; all subclasses share it, and access is guarded by
     * locking the map itself. columns fills it on first use.
     */
    private static final Map<String, Set<String>> COLUMNS = new HashMap<>();
    private final Context context;
    protected final String table;

    protected JsonDAO(Context context, String table) {
        // Only the application context is kept, so the long-lived singleton subclasses hold no
        // reference to the activity that created them.
        this.context = context.getApplicationContext();
        this.table = table;
    }

    protected SQLiteDatabase db() {
        return DatabaseHandler.getInstance(context).getDb();
    }

    /** "(?,?,?)" for the list (null: empty); pass the list itself as one argument of the query. */
    protected static String in(Collection<?> list) {
        return BaseDAO.in(list == null ? Collections.emptyList() : list);
    }

    protected <T> ArrayList<T> query(Function<JSONObject, T> make, String sql, Object... args) {
        ArrayList<T> result = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, BaseDAO.args(args))) {
            while (c.moveToNext()) {
                JSONObject o = new JSONObject();
                for (int n = 0; n < c.getColumnCount(); n++) {
                    // Only INTEGER, FLOAT and TEXT values become keys; NULL and BLOB columns are
                    // left out, so a bean sees a missing key rather than JSON null.
                    int type = c.getType(n);
                    if (type == Cursor.FIELD_TYPE_INTEGER) o.put(c.getColumnName(n), c.getLong(n));
                    else if (type == Cursor.FIELD_TYPE_FLOAT) o.put(c.getColumnName(n), c.getDouble(n));
                    else if (type == Cursor.FIELD_TYPE_STRING) o.put(c.getColumnName(n), c.getString(n));
                }
                result.add(make.apply(o));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    protected <T> T first(Function<JSONObject, T> make, String sql, Object... args) {
        // The given sql must not already end in a LIMIT clause. Only one row is mapped, and no row
        // gives null.
        List<T> l = query(make, sql + " LIMIT 1", args);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The integers of the first column. */
    protected ArrayList<Integer> ids(String sql, Object... args) {
        ArrayList<Integer> result = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, BaseDAO.args(args))) {
            while (c.moveToNext()) result.add(c.getInt(0));
        }
        return result;
    }

    public void clear() {
        db().delete(table, null, null);
    }

    /** Deletes the rows of table whose column is one of ids. */
    protected void deleteIn(String table, String column, List<Integer> ids) {
        // An empty list does nothing, so no statement with an empty IN list is ever run. Table and
        // column go into the SQL text, while each id is bound to one placeholder.
        if (!ids.isEmpty()) db().execSQL("DELETE FROM " + table + " WHERE " + column + " IN " + in(ids), ids.toArray());
    }

    public void insertAll(List<? extends JsonBean> beans) {
        // The whole list goes in one transaction: if any insert throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back every row.
        db().beginTransaction();
        try {
            for (JsonBean b : beans) insert(table, b.getJson());
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    /** Inserts (or replaces) the values of o whose keys are columns of table. */
    protected void insert(String table, JSONObject o) {
        Set<String> columns = columns(table);
        ContentValues v = new ContentValues();
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String k = keys.next();
            Object x = o.opt(k);
            if (!columns.contains(k)) continue;
            // Keys that are not columns are dropped. JSON null becomes SQL NULL, booleans become 1
            // or 0, whole numbers long, other numbers double, and anything else its toString, so a
            // nested JSONArray is stored as JSON text. Example:
            // {"id":3,"hasQrCode":true,"extra":1} on sights stores id 3 and hasQrCode 1, and skips
            // extra.
            if (x == JSONObject.NULL) v.putNull(k);
            else if (x instanceof Boolean) v.put(k, (Boolean) x ? 1 : 0);
            else if (x instanceof Integer || x instanceof Long) v.put(k, ((Number) x).longValue());
            else if (x instanceof Number) v.put(k, ((Number) x).doubleValue());
            else v.put(k, x.toString());
        }
        // REPLACE removes any row with the same primary key before inserting, so columns missing
        // from o are not kept from the old row.
        db().insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private Set<String> columns(String table) {
        synchronized (COLUMNS) {
            Set<String> set = COLUMNS.get(table);
            if (set == null) {
                set = new HashSet<>();
                try (Cursor c = db().rawQuery("PRAGMA table_info(" + table + ")", null)) {
                    while (c.moveToNext()) set.add(c.getString(c.getColumnIndexOrThrow("name")));
                }
                // An empty set means the table does not exist yet; it is not cached, so the next
                // call looks again.
                if (!set.isEmpty()) COLUMNS.put(table, set);
            }
            return set;
        }
    }
}
