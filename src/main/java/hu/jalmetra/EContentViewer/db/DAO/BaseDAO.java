/*
 * Maps SQLite rows to beans and back by reflection, on the database that DatabaseHandler provides.
 * The constructor indexes the bean class's public setters and getters by a normalized name. Reads
 * go from list or first to bean, which fills a new instance column by column. Writes go through
 * insertAll, which asks the table for its columns and takes each value from the matching getter.
 * Subclasses supply the table and class and write their own SQL, binding collections with in and
 * args.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hu.jalmetra.EContentViewer.db.DatabaseHandler;

/**
 * Base of the DAOs of the content and event tables. A column maps to the bean property named like it without
 * underscores, ignoring case (project_id - setProjectId/getProjectId). Dates are stored as ms, lists as JSON array text,
 * booleans as 0/1.
 */
public abstract class BaseDAO<T> {

    protected final Context context;
    protected final String table;
    private final Class<T> type;
    /**
     * Keys are method names lowercased, with underscores and the get, set or is prefix removed, so
     * setStart_page is stored as "startpage"; methods that normalize to the same key overwrite
     * each other.
     */
    private final Map<String, Method> setters = new HashMap<>(), getters = new HashMap<>();

    protected BaseDAO(Context context, String table, Class<T> type) {
        this.context = context.getApplicationContext();
        this.table = table;
        this.type = type;
        for (Method m : type.getMethods()) {
            String n = m.getName().replace("_", "").toLowerCase();
            if (n.startsWith("set") && m.getParameterTypes().length == 1) setters.put(n.substring(3), m);
            else if (m.getParameterTypes().length == 0 && (n.startsWith("get") || n.startsWith("is")))
                getters.put(n.substring(n.startsWith("is") ? 2 : 3), m);
        }
    }

    protected SQLiteDatabase db() {
        return DatabaseHandler.getInstance(context).getDb();
    }

    /** "(?,?,?)" for the list; pass the list itself as one argument of the query. */
    protected static String in(Collection<?> list) {
        StringBuilder sb = new StringBuilder("(");
        for (int n = 0; n < list.size(); n++) sb.append(n == 0 ? "?" : ",?");
        return sb.append(")").toString();
    }

    /** Query arguments as strings; a Collection or array gives one argument per element, a null is left out. */
    protected static String[] args(Object... args) {
        // Flattens nested collections and arrays recursively and drops nulls, so placeholders must
        // match the non-null values: args(5, [1, 2], null) gives "5", "1", "2".
        List<String> l = new ArrayList<>();
        for (Object a : args) {
            if (a instanceof Collection) a = ((Collection<?>) a).toArray();
            if (a instanceof Object[]) l.addAll(Arrays.asList(args((Object[]) a)));
            else if (a != null) l.add(String.valueOf(a));
        }
        return l.toArray(new String[0]);
    }

    protected ArrayList<T> list(String sql, Object... args) {
        ArrayList<T> result = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, args(args))) {
            while (c.moveToNext()) result.add(bean(c));
        }
        return result;
    }

    protected T first(String sql, Object... args) {
        // LIMIT 1 is appended to the SQL text, so sql must not already end with a LIMIT clause or
        // a semicolon.
        List<T> l = list(sql + " LIMIT 1", args);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The integers of the first column. */
    protected ArrayList<Integer> ids(String sql, Object... args) {
        ArrayList<Integer> result = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, args(args))) {
            while (c.moveToNext()) result.add(c.getInt(0));
        }
        return result;
    }

    /** The string in the first column of the first row, or null. */
    protected String string(String sql, Object... args) {
        try (Cursor c = db().rawQuery(sql, args(args))) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Needs a public no-argument constructor. A column with no matching setter, or one holding
     * NULL, is skipped, and the field keeps its default. The setter's parameter type picks how the
     * value is read, and any type not listed is read as a string.
     */
    private T bean(Cursor c) {
        try {
            T bean = type.newInstance();
            for (int n = 0; n < c.getColumnCount(); n++) {
                Method m = setters.get(c.getColumnName(n).replace("_", "").toLowerCase());
                if (m == null || c.isNull(n)) continue;
                Class<?> p = m.getParameterTypes()[0];
                Object v;
                if (p == int.class) v = c.getInt(n);
                else if (p == Date.class) v = new Date(c.getLong(n));
                else if (p == long.class) v = c.getLong(n);
                else if (p == double.class) v = c.getDouble(n);
                else if (p == boolean.class) v = c.getInt(n) != 0;
                else if (List.class.isAssignableFrom(p)) {
                    // List columns hold JSON array text, decoded element by element; bad JSON or
                    // reflection errors come out as IllegalStateException.
                    JSONArray a = new JSONArray(c.getString(n));
                    List<Object> l = new ArrayList<>();
                    for (int i = 0; i < a.length(); i++) l.add(a.get(i));
                    v = l;
                } else v = c.getString(n);
                m.invoke(bean, v);
            }
            return bean;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void clear() {
        db().delete(table, null, null);
    }

    /** Stores the beans, replacing rows with the same primary key. */
    public void insertAll(List<T> beans) {
        SQLiteDatabase db = db();
        // One transaction covers the whole list, so an exception before setTransactionSuccessful
        // rolls every insert back.
        db.beginTransaction();
        try {
            List<String> columns = new ArrayList<>();
            // The table's own columns decide what is written: getters with no column are ignored.
            // A column with no getter or a null value is left out, so under CONFLICT_REPLACE the
            // replaced row's old value is not kept.
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (c.moveToNext()) columns.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
            for (T bean : beans) {
                ContentValues v = new ContentValues();
                for (String col : columns) {
                    Method m = getters.get(col.replace("_", "").toLowerCase());
                    Object x = m == null ? null : m.invoke(bean);
                    // Booleans become 0 or 1 and collections become JSON array text; doubles stay
                    // doubles, and other numbers are stored as long.
                    if (x instanceof Boolean) v.put(col, (Boolean) x ? 1 : 0);
                    else if (x instanceof Collection) v.put(col, new JSONArray((Collection<?>) x).toString());
                    else if (x instanceof Double) v.put(col, (Double) x);
                    else if (x instanceof Number) v.put(col, ((Number) x).longValue());
                    else if (x != null) v.put(col, x.toString());
                }
                db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            db.endTransaction();
        }
    }

    /** The same as insertAll. */
    public void insertOrUpdateAll(List<T> beans) {
        insertAll(beans);
    }
}
