/*
 * Talks to the content server over HTTP and turns its answers into strings, JSON, beans, files or
 * flags. Every request goes through fetch, which resolves relative paths against BASE_URL, accepts
 * only HTTP 200 and throws the unchecked Exceptions.ApplicationException on I/O failure. The
 * helpers above it handle failure differently: list returns null, orEmpty makes that an empty
 * list, and check answers false, while get, post, getEvents and downloadPackage let the exception
 * through. Download progress goes out as broadcasts, and a static field keeps the last message.
 */
package hu.jalmetra.EContentViewer.db;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.Region;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Bean.TourCity;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

/**
 * Client of the content server. Every URL is built from one base URL, read once from the System property
 * "server.url". Progress goes out as "receiver" broadcasts (extras message, progress, max, title, show, close).
 */
public class Conn {

    public static final String BASE_URL = System.getProperty("server.url", "https://api.tourism-db.example/").replaceFirst("/*$", "/");

    /**
     * Builds one bean from one array element; a JSONException here makes list drop the whole list
     * and return null.
     */
    public interface JsonFactory<T> {
        T make(JSONObject o) throws JSONException;
    }

    /** 0 no network, 1 Wi-Fi, 2 mobile data. */
    public static int isOnline() {
        // A missing ConnectivityManager, no active network or an unconnected one gives 0, and so
        // does any type other than Wi-Fi or mobile, such as Ethernet.
        ConnectivityManager cm = (ConnectivityManager) ApplicationContext.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) return 0;
        return ni.getType() == ConnectivityManager.TYPE_WIFI ? 1 : ni.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0;
    }

    /**
     * Every broadcast uses the action "receiver" and is limited to this app's own package.
     */
    private static void send(Intent extras) {
        Context c = ApplicationContext.getAppContext();
        c.sendBroadcast(extras.setAction("receiver").setPackage(c.getPackageName()));
    }

    public static void sendShow() { send(new Intent().putExtra("show", true)); }

    public static void sendTitle(String title) { send(new Intent().putExtra("title", title)); }

    /** The last message sent, which each progress broadcast carries for a receiver registered after it. */
    private static String message;

    public static void sendMessage(String message) {
        Conn.message = message;
        send(new Intent().putExtra("message", message));
    }

    public static void sendClose() { send(new Intent().putExtra("close", true)); }

    /**
     * Each progress broadcast repeats the last message, so a receiver registered after sendMessage
     * still gets the text; before any sendMessage call that extra is null.
     */
    public static void sendProgress(int progress, int max) { send(new Intent().putExtra("message", message).putExtra("progress", progress).putExtra("max", max)); }

    /** "?k1=v1&k2=v2..." with the values URL-encoded. */
    public static String query(Object... kv) {
        // Walks kv in pairs, so an odd last key is dropped and an empty kv gives ""; only values
        // are encoded. Example: query("ids", "1,2", "since", 0) gives "?ids=1%2C2&since=0".
        StringBuilder b = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2)
            b.append(i == 0 ? '?' : '&').append(kv[i]).append('=').append(Uri.encode(String.valueOf(kv[i + 1])));
        return b.toString();
    }

    /** Copies url (absolute, or relative to the base URL) into out; POSTs form (a query string without '?') when not null. */
    private static void fetch(String url, String form, OutputStream out, BiConsumer<Integer, Integer> progress) {
        HttpURLConnection c = null;
        try {
            // A scheme followed by "://" marks an absolute URL, which is used as is; anything else
            // is appended to BASE_URL.
            c = (HttpURLConnection) new URL(url.matches("^[a-zA-Z]+://.*") ? url : BASE_URL + url).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(60000);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream o = c.getOutputStream()) {
                    o.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Only 200 counts as success, and any other status, such as 204 or 404, throws. The
            // catch below wraps that throw, so callers get an ApplicationException that carries
            // the url.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + c.getResponseCode() + " " + c.getURL());
            // getContentLength is -1 when the server sends no length, and that -1 reaches the
            // progress callback as the total.
            int total = c.getContentLength(), done = 0, n;
            byte[] buf = new byte[8192];
            try (InputStream in = c.getInputStream()) {
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    if (progress != null) progress.accept(done, total);
                }
            }
        } catch (IOException e) {
            throw new Exceptions.ApplicationException(url, e);
        } finally {
            if (c != null) c.disconnect();
        }
    }

    public static String get(String url) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        fetch(url, null, b, null);
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** POSTs the form fields (name, value pairs) to path and returns the answer. */
    public static String post(String path, Object... form) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The encoded pairs become the request body without the leading '?'; with no pairs the
        // body is empty, and the request is still a POST.
        fetch(path, query(form).replaceFirst("^\\?", ""), b, null);
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Object json(String url) {
        try {
            // nextValue may give a JSONObject, a JSONArray or a plain value; callers cast it, so
            // an answer of the wrong shape fails with ClassCastException.
            return new JSONTokener(get(url)).nextValue();
        } catch (JSONException e) {
            throw new Exceptions.ApplicationException(url, e);
        }
    }

    private static File save(String url, File to, BiConsumer<Integer, Integer> progress) {
        to.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(to)) {
            fetch(url, null, o, progress);
        } catch (IOException e) {
            throw new Exceptions.ApplicationException(url, e);
        }
        return to;
    }

    /** The objects of the JSON array at url made into beans; null when the server fails. */
    public static <T> ArrayList<T> list(String url, JsonFactory<T> factory) {
        // Any failure, whether in the network, a non-array answer or one bad element, is printed
        // and makes the whole result null.
        try {
            JSONArray a = (JSONArray) json(url);
            ArrayList<T> l = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) l.add(factory.make(a.getJSONObject(i)));
            return l;
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static <T> List<T> orEmpty(List<T> l) {
        return l == null ? new ArrayList<>() : l;
    }

    /** Size in bytes of the project package that the first run downloads; 0 when the server fails. */
    public static long getApplicationSize() {
        // Network failure or a non-object answer gives 0 through the catch, and a missing "size"
        // key gives 0 through optLong.
        try {
            return ((JSONObject) json("project/size")).optLong("size");
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The server's update info for the projects, with the local version of each sent along. */
    public static ArrayList<ProjectUpdateData> checkProjectsUpdate(ArrayList<Integer> projIds) {
        // ids and versions are built in the same order, so they pair by position. Example:
        // projects 3 and 7, with only 3 stored at version 5, give ids=3%2C7 and versions=5%2C0.
        StringBuilder ids = new StringBuilder(), versions = new StringBuilder();
        for (int id : projIds) {
            Project p = ProjectDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(id, ApplicationContext.getContentLang());
            ids.append(ids.length() == 0 ? "" : ",").append(id);
            versions.append(versions.length() == 0 ? "" : ",").append(p == null ? 0 : p.getVersion());
        }
        ArrayList<ProjectUpdateData> result = list("project/update" + query("ids", ids, "versions", versions), o -> {
            Map<String, String> messages = new HashMap<>();
            JSONObject m = o.optJSONObject("update_messages");
            // update_messages is optional; each of its keys is a language that maps to its text.
            if (m != null) for (java.util.Iterator<String> k = m.keys(); k.hasNext(); ) {
                String lang = k.next();
                messages.put(lang, m.getString(lang));
            }
            ProjectUpdateData d = new ProjectUpdateData();
            // id is required: getInt throws when it is missing, which makes list return null.
            d.setId(o.getInt("id"));
            d.setVersion(o.optInt("version"));
            d.setUpdateable(o.optBoolean("updateable"));
            d.setMaxFrameworkOnMarket(o.optInt("max_framework_on_market"));
            d.setSize(o.optLong("size"));
            d.setUpdateMessages(messages);
            return d;
        });
        // A null from list becomes an exception, so a failed check is never taken for an empty
        // answer that means no updates.
        if (result == null) throw new Exceptions.ApplicationException("project update check failed");
        return result;
    }

    /**
     * Downloads the project package with progress broadcasts, unpacks its files under the app path and returns its
     * package.json ({"table":[rows]}).
     */
    public static JSONObject downloadPackage() throws IOException, JSONException {
        File dir = new File(ApplicationContext.getAppPath()), pkg = new File(dir, "package.json");
        // The one-element array keeps the last whole percent between calls, and a broadcast goes
        // out only when that percent changes: 128 full 8192-byte chunks of a 1 MB package send 101
        // broadcasts, not 128. With an unknown length the percent stays -1, the start value, so no
        // progress broadcast is sent.
        int[] last = {-1};
        File zip = save("project/package", new File(dir, "package.zip"), (done, total) -> {
            int percent = total > 0 ? (int) (100L * done / total) : -1;
            if (percent != last[0]) sendProgress(done, total);
            last[0] = percent;
        });
        // package.json must come out of the zip into dir, because it is read from there next; the
        // zip and package.json are both deleted once used.
        Toolkit.unzip(zip, dir);
        zip.delete();
        JSONObject tables = new JSONObject(new String(Files.readAllBytes(pkg.toPath()), StandardCharsets.UTF_8));
        pkg.delete();
        return tables;
    }

    /** Event rows changed since (epoch ms; 0 = all) as {"table":[rows]}. */
    public static JSONObject getEvents(long since) {
        // Unlike the list helpers, this lets failures reach the caller, as ApplicationException
        // or, for a non-object answer, ClassCastException.
        return (JSONObject) json("events" + query("since", since));
    }

    /** Downloads a page's attachment under the app path and returns the local path; progress goes to pd. */
    public static String downloadFile(String url, ProgressDialog pd) {
        // The local name is the URL text after the last '/', so two URLs ending in the same name
        // write to the same file; without a length, pd gets -1 as its max.
        File f = new File(ApplicationContext.getAppPath() + File.separator + "downloads", url.substring(url.lastIndexOf('/') + 1));
        return save(url, f, pd == null ? null : (done, total) -> {
            pd.setMax(total);
            pd.setProgress(done);
        }).getAbsolutePath();
    }

    /** Downloads a tour pack and unpacks it into the tours dir (its files are named by the tour id). */
    public static boolean downloadTour(String zipFile, int id) {
        // Unpacks through downloadPack into the tours directory, and returns true only when both
        // download and unpacking finish.
        return downloadPack(zipFile, new File(ApplicationContext.getToursDir()));
    }

    /** Downloads a game pack to <game dir>.zip, which GameUtil.processGamePack unpacks. */
    public static boolean downloadGame(String zipFile, int id) {
        try {
            // The zip is placed beside the game directory, with ".zip" appended to its path; any
            // failure is printed and gives false.
            return save(zipFile, new File(ApplicationContext.getGameDir(id) + ".zip"), null).exists();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean downloadPack(String url, File dir) {
        // pack.zip lies inside dir and is deleted in finally whether unpacking succeeded or not.
        File zip = new File(dir, "pack.zip");
        try {
            Toolkit.unzip(save(url, zip, null), dir);
            return true;
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            zip.delete();
        }
    }

    /* Sights, national values, tours and games, with the argument orders AsyncTasks/SightsDownload uses. */

    private static String since(String since) {
        // since is decoded because query encodes every value again, so a value passed in as
        // "a%20b" is sent as "a%20b" and not as "a%2520b".
        return Uri.decode(since);
    }

    private static boolean check(String url) {
        try {
            return ((JSONObject) json(url)).optBoolean("update");
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The argument order is since, apiKey, groupId; the query names, not this order, tell the
     * server which value is which.
     */
    public static boolean checkSightsUpdate(String since, String apiKey, String groupId) {
        return check("sights/sights/check" + query("since", since(since), "apiKey", apiKey, "groupId", groupId));
    }

    public static boolean checkNationalValuesUpdate(String since, String apiKey, String groupId) {
        return check("sights/national_values/check" + query("since", since(since), "apiKey", apiKey, "groupId", groupId));
    }

    public static Collection<Sight> getAllSights(String apiKey, String groupId, String lang, String since, boolean withImages) {
        return orEmpty(list("sights/sights" + query("apiKey", apiKey, "groupId", groupId, "lang", lang, "since", since(since),
                "images", withImages), Sight::new));
    }

    public static Collection<SightCategory> getSightCategories(String apiKey, String groupId, String lang) {
        return orEmpty(list("sights/sight_categories" + query("apiKey", apiKey, "groupId", groupId, "lang", lang), SightCategory::new));
    }

    public static List<EventCity> getSightCities(String apiKey, String groupId, String lang) {
        // Cities are built inline as EventCity beans, and missing keys fall back to the opt
        // defaults: 0, an empty string, or NaN for the coordinates.
        return orEmpty(list("sights/sight_cities" + query("apiKey", apiKey, "groupId", groupId, "lang", lang),
                o -> {
                    EventCity c = new EventCity();
                    c.setId(o.optInt("id"));
                    c.setName(o.optString("name"));
                    c.setLatitude(o.optDouble("latitude"));
                    c.setLongitude(o.optDouble("longitude"));
                    return c;
                }));
    }

    public static Collection<Integer> getDeletedSights(String apiKey, String groupId, String lang, String since) {
        try {
            // A failed request gives an empty list, and ints gives an empty list for an answer
            // that is not an array of integers.
            return ints(get("sights/sights/deleted" + query("apiKey", apiKey, "groupId", groupId, "lang", lang, "since", since(since))));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /** The numbers of a JSON array text; empty when null or not such an array. */
    public static ArrayList<Integer> ints(String json) {
        // All or nothing: one bad element clears the numbers already read. Example: "[1,2]" gives
        // 1 and 2, but "[1,\"x\"]" gives an empty list.
        ArrayList<Integer> l = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(json);
            for (int i = 0; i < a.length(); i++) l.add(a.getInt(i));
        } catch (JSONException | NullPointerException e) {
            l.clear();
        }
        return l;
    }

    public static List<NationalValue> getNationalValues(String groupId, String apiKey, String lang) {
        // These three methods take groupId before apiKey, the reverse of the sights methods.
        return orEmpty(list("sights/national_values" + query("groupId", groupId, "apiKey", apiKey, "lang", lang), NationalValue::new));
    }

    public static List<NationalValue.Category> getNationalValueCategories(String groupId, String apiKey, String lang) {
        return orEmpty(list("sights/national_value_categories" + query("groupId", groupId, "apiKey", apiKey, "lang", lang),
                NationalValue.Category::new));
    }

    public static List<NationalValue.ValueStore> getNationalValueStores(String groupId, String apiKey, String lang) {
        return orEmpty(list("sights/national_value_stores" + query("groupId", groupId, "apiKey", apiKey, "lang", lang),
                NationalValue.ValueStore::new));
    }

    /** id -> updated_at of the items at url; empty when the server fails. */
    private static Map<Integer, Date> updateInfo(String url) {
        // list runs only for its side effect: the factory fills info and returns null. Times are
        // parsed in the device's default time zone, and an unparseable time maps its id to null. A
        // missing id or updatedAt ends the loop, and the entries read before it stay in the map.
        Map<Integer, Date> info = new HashMap<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        list(url, o -> {
            try {
                info.put(o.getInt("id"), f.parse(o.getString("updatedAt")));
            } catch (ParseException e) {
                info.put(o.getInt("id"), null);
            }
            return null;
        });
        return info;
    }

    public static Map<Integer, Date> tourUpdateInfo(String apiKey, String groupId, String lang) {
        return updateInfo("tours/tours/info" + query("apiKey", apiKey, "groupId", groupId, "lang", lang));
    }

    /**
     * This method and the tour, region and game list methods below return list's result directly,
     * so on failure they give null, not an empty list.
     */
    public static List<Tour> getTours(String groupId, String apiKey, String lang) {
        return list("tours/tours" + query("groupId", groupId, "apiKey", apiKey, "lang", lang), Tour::new);
    }

    public static List<TourCity> getTourCities(String groupId, String apiKey, String lang) {
        return list("tours/tour_cities" + query("groupId", groupId, "apiKey", apiKey, "lang", lang), TourCity::new);
    }

    public static List<TourCategory> getTourCategories(String groupId, String apiKey, String lang) {
        return list("tours/tour_categories" + query("groupId", groupId, "apiKey", apiKey, "lang", lang), TourCategory::new);
    }

    public static ArrayList<Region> getRegions(String groupId, String apiKey, String lang) {
        return list("tours/regions" + query("groupId", groupId, "apiKey", apiKey, "lang", lang), Region::new);
    }

    public static Map<Integer, Date> gameUpdateInfo(String apiKey, String groupId, String lang) {
        return updateInfo("games/games/info" + query("apiKey", apiKey, "groupId", groupId, "lang", lang));
    }

    public static List<Game> getGames(String groupId, String apiKey, String lang) {
        return list("games/games" + query("groupId", groupId, "apiKey", apiKey, "lang", lang), Game::fromJson);
    }

    public static List<GameType> getGameTypes(String groupId, String apiKey) {
        return list("games/game_types" + query("groupId", groupId, "apiKey", apiKey), GameType::fromJson);
    }
}
