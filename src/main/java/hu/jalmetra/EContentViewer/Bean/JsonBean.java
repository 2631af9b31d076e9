package hu.jalmetra.EContentViewer.Bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/**
 * A bean backed by one JSON object: the object the server sends, which is also one table row
 * (keys = column names; list values are JSON arrays, stored as JSON text).
 */
public abstract class JsonBean {

    protected final JSONObject json;

    protected JsonBean(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getLang() {
        return s("lang");
    }

    protected String s(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    protected int i(String key) {
        return json.optInt(key);
    }

    protected double d(String key) {
        return json.optDouble(key, 0);
    }

    protected void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" text; the epoch when absent or malformed. */
    protected Date date(String key) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s(key));
        } catch (ParseException | NullPointerException e) {
            return new Date(0);
        }
    }

    /** The array under key, given either as a JSON array or as its JSON text (a stored column). */
    public static JSONArray array(JSONObject o, String key) {
        Object v = o.opt(key);
        if (v instanceof JSONArray) return (JSONArray) v;
        try {
            return new JSONArray(v.toString());
        } catch (JSONException | NullPointerException e) {
            return new JSONArray();
        }
    }

    protected <T> List<T> list(String key, Function<Object, T> map) {
        JSONArray a = array(json, key);
        List<T> l = new ArrayList<>();
        for (int n = 0; n < a.length(); n++) l.add(map.apply(a.opt(n)));
        return l;
    }

    protected List<String> strings(String key) {
        return list(key, String::valueOf);
    }

    protected List<Integer> ints(String key) {
        return list(key, v -> ((Number) v).intValue());
    }
}
