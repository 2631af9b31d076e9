/*
 * Runs one package download as an AsyncTask. doInBackground posts a progress message through Conn,
 * fetches the package JSON and passes it to storeTables with clearing on, then returns true or
 * false. onPostExecute calls finished only on true, and finished runs the optional callback.
 * storeTables is public and static, and NativeEventsDownload also calls it. For each top-level key
 * it finds a bean class and a DAO singleton, turns every row into a bean with bean(), and hands
 * the list to the DAO. bean() falls back to matching setters, converting each JSON value with
 * value() to the setter's parameter type.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.db.Conn;

/**
 * Downloads the project package (content rows and the files the pages use), stores the rows in place of the old
 * ones and unpacks the files under the app path, then runs onDone on the UI thread. On failure it broadcasts the
 * failure message and onDone does not run.
 */
public class ContentUpdateDownload2 extends AsyncTask<Void, Void, Boolean> {

    protected final Context context;
    /**
     * May be null; finished checks for that before running it.
     */
    private final Runnable onDone;

    public ContentUpdateDownload2(Context context, Runnable onDone) {
        this.context = context;
        this.onDone = onDone;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Network, JSON and reflection failures all land in the single catch, which returns false
        // so that onPostExecute skips onDone.
        try {
            Conn.sendMessage(context.getString(R.string.msg_downloading));
            // Passing true clears each DAO before it inserts, so the package replaces the stored
            // rows.
            storeTables(context, Conn.downloadPackage(), true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Conn.sendMessage(context.getString(R.string.msg_download_files_failed));
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (ok) finished();
    }

    /**
     * Runs on the UI thread after a successful store; it is protected, so a subclass can override
     * it.
     */
    protected void finished() {
        if (onDone != null) onDone.run();
    }

    /**
     * Stores {"BeanName":[rows]} through the bean's DAO (db.DAO.<BeanName>DAO): each row becomes a bean (db.Bean or Bean.<BeanName>: its
     * (JSONObject) constructor, or setters named like the keys ignoring case and '_') and the list goes to insertAll
     * (insert or replace); with clear, each DAO is cleared first. Unknown names are skipped.
     */
    public static void storeTables(Context context, JSONObject tables, boolean clear) throws JSONException, ReflectiveOperationException {
        // Tables are stored one at a time in the order the JSONObject's key iterator gives, so an
        // exception on a later table leaves the earlier ones already replaced.
        for (Iterator<String> t = tables.keys(); t.hasNext(); ) {
            String name = t.next();
            Class<?> type;
            Object dao;
            // Only ClassNotFoundException from either lookup skips the key; a DAO that lacks
            // getInstance(Context) throws NoSuchMethodException out of storeTables.
            try {
                type = beanClass(name);
                dao = Class.forName("hu.jalmetra.EContentViewer.db.DAO." + name + "DAO").getMethod("getInstance", Context.class).invoke(null, context);
            } catch (ClassNotFoundException e) {
                continue;
            }
            JSONArray rows = tables.getJSONArray(name);
            List<Object> beans = new ArrayList<>();
            // Every bean is built before clear runs, so a conversion error throws while the DAO
            // still holds its old rows.
            for (int i = 0; i < rows.length(); i++) beans.add(bean(type, rows.getJSONObject(i)));
            // getMethod finds public methods only, so clear and insertAll must be public on the
            // DAO class.
            if (clear) dao.getClass().getMethod("clear").invoke(dao);
            dao.getClass().getMethod("insertAll", List.class).invoke(dao, beans);
        }
    }

    /**
     * Looks in db.Bean first and then in Bean; for example, "EventCategory" resolves to
     * hu.jalmetra.EContentViewer.Bean.EventCategory when db.Bean has no class of that name.
     */
    private static Class<?> beanClass(String name) throws ClassNotFoundException {
        try {
            return Class.forName("hu.jalmetra.EContentViewer.db.Bean." + name);
        } catch (ClassNotFoundException e) {
            return Class.forName("hu.jalmetra.EContentViewer.Bean." + name);
        }
    }

    private static Object bean(Class<?> type, JSONObject row) throws JSONException, ReflectiveOperationException {
        try {
            return type.getConstructor(JSONObject.class).newInstance(row);
        } catch (NoSuchMethodException e) {
            Object bean = type.getConstructor().newInstance();
            Map<String, String> keys = new HashMap<>();
            for (Iterator<String> k = row.keys(); k.hasNext(); ) {
                String key = k.next();
                // Maps each normalized key to the real one, e.g. "event_id" becomes "eventid" and
                // points to "event_id"; if two keys normalize alike, the one iterated last wins.
                keys.put(key.replace("_", "").toLowerCase(Locale.ROOT), key);
            }
            for (Method m : type.getMethods()) {
                // Drops the first three characters of the method name, so setEventId gives
                // "eventid" and matches "event_id"; Math.min keeps names shorter than three
                // characters from throwing. getEventId maps the same way but is filtered out on
                // the next line.
                String key = keys.get(m.getName().substring(Math.min(3, m.getName().length())).replace("_", "").toLowerCase(Locale.ROOT));
                // Null or missing JSON values skip the setter, so the field keeps its default.
                if (!m.getName().startsWith("set") || m.getParameterTypes().length != 1 || key == null || row.isNull(key)) continue;
                m.invoke(bean, value(m.getParameterTypes()[0], row.get(key)));
            }
            return bean;
        }
    }

    /**
     * A non-numeric value for a numeric parameter throws ClassCastException through storeTables.
     */
    private static Object value(Class<?> p, Object v) throws JSONException {
        if (p == int.class || p == Integer.class) return ((Number) v).intValue();
        if (p == long.class || p == Long.class) return ((Number) v).longValue();
        if (p == double.class || p == Double.class) return ((Number) v).doubleValue();
        if (p == float.class || p == Float.class) return ((Number) v).floatValue();
        // Numbers count as booleans, so 1 becomes true and 0 becomes false.
        if (p == boolean.class || p == Boolean.class) return v instanceof Boolean ? v : ((Number) v).intValue() != 0;
        if (p == Date.class) {
            // A number is taken as epoch milliseconds; a string is parsed in the device's default
            // time zone.
            if (v instanceof Number) return new Date(((Number) v).longValue());
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(v.toString());
            } catch (ParseException e) {
                throw new JSONException("date expected: " + v);
            }
        }
        if (List.class.isAssignableFrom(p)) {
            JSONArray a = (JSONArray) v;
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) l.add(a.get(i));
            return l;
        }
        if (Map.class.isAssignableFrom(p)) {
            JSONObject o = (JSONObject) v;
            Map<String, String> m = new HashMap<>();
            for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                String key = k.next();
                m.put(key, o.getString(key));
            }
            return m;
        }
        // String parameters get the value's text, e.g. the number 5 becomes "5" and a nested
        // object becomes its JSON text.
        return v.toString();
    }
}
