/*
 * Keeps the user's data in the shared preferences the base's sp returns: scalar settings under
 * fixed keys, the push channels as a JSON array, and id lists as comma-separated text. getIds and
 * putIds are the one path for those lists, addFirst builds most-recent-first histories on them,
 * and favourites, favourite values and rated pages each have their own key. Each write ends with
 * apply, which stores to disk asynchronously while later reads in the same process already see the
 * new value.
 */
package hu.jalmetra.aranyhomok;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;

/** The app's stored user data: push token and subscription, font size, favourites, seen and rated pages, game saves. */
public class MyPreferences extends Prefs {

    /** Forgets every stored setting (the first run starts clean). */
    public static void clear(Context c) { sp(c).edit().clear().apply(); }

    /**
     * Empty text when no token was saved.
     */
    public static String getGCMToken(Context c) { return sp(c).getString("gcm_token", ""); }

    /**
     * A null token is stored as empty text, so this method never leaves null behind for
     * getGCMToken.
     */
    public static void saveGCMToken(Context c, String token) { sp(c).edit().putString("gcm_token", token == null ? "" : token).apply(); }

    public static boolean isPushSubscribed(Context c) { return sp(c).getBoolean("push_subscribed", false); }

    public static void setPushSubscribed(Context c, boolean subscribed) { sp(c).edit().putBoolean("push_subscribed", subscribed).apply(); }

    /** Font size of the content pages in percent (90, 100, 110 or 120). */
    public static int getFontSize(Context c) { return sp(c).getInt("font_size", 100); }

    public static void saveFontSize(Context c, int size) { sp(c).edit().putInt("font_size", size).apply(); }

    public static boolean isHelpShown(Context c) { return sp(c).getBoolean("help_shown", false); }

    public static void saveHelpShown(Context c, boolean shown) { sp(c).edit().putBoolean("help_shown", shown).apply(); }

    /** The cached push channels, or null when none were saved. */
    public static List<PushChannel> getPushChannels(Context c) {
        // A missing key gives null, telling "never saved" apart from a saved empty list.
        String s = sp(c).getString("push_channels", null);
        if (s == null) return null;
        List<PushChannel> channels = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(s);
            for (int i = 0; i < a.length(); i++) {
                PushChannel ch = new PushChannel();
                ch.setId(a.getJSONObject(i).getInt("id"));
                // A missing name becomes null, but a missing id throws and the whole cached list
                // is returned as null.
                ch.setName(a.getJSONObject(i).optString("name", null));
                channels.add(ch);
            }
        } catch (JSONException e) {
            return null;
        }
        return channels;
    }

    public static void savePushChannels(Context c, List<PushChannel> channels) {
        // A null list removes the key, so getPushChannels goes back to returning null.
        if (channels == null) {
            sp(c).edit().remove("push_channels").apply();
            return;
        }
        JSONArray a = new JSONArray();
        try {
            for (PushChannel ch : channels) a.put(new JSONObject().put("id", ch.getId()).put("name", ch.getName()));
        } catch (JSONException e) {
            // Turns the checked JSONException into an unchecked one so callers need no catch.
            throw new IllegalStateException(e);
        }
        sp(c).edit().putString("push_channels", a.toString()).apply();
    }

    /** Replaces the saved game progress (an empty list forgets it). */
    public static void saveGameSaves(Context c, List<GameState> saves) { saveGameStates(c, saves); }

    /** Last seen pages, the latest first. */
    public static ArrayList<Integer> getSavedPages(Context c) { return getIds(c, "saved_pages"); }

    public static void savePage(Context c, int id) { addFirst(c, "saved_pages", id); }

    /** Also records the page among the last seen pages of its category group. */
    public static void savePageWithCategoryGroup(Context c, int id) {
        // The key joins the group returned by the DAO to the prefix; e.g. group 4 gives
        // "saved_pages_4", a history separate from "saved_pages".
        addFirst(c, "saved_pages_" + ContentCategoryDAO.getInstance(c).selectCategoryGroupByContentId(id), id);
    }

    public static ArrayList<Integer> getFavouritePages(Context c) { return getIds(c, "favourites"); }

    public static boolean isFavouritePage(Context c, int id) { return getFavouritePages(c).contains(id); }

    public static void addFavourite(Context c, int id) {
        ArrayList<Integer> ids = getFavouritePages(c);
        // The contains check keeps each id once; a new favourite goes to the end of the list.
        if (!ids.contains(id)) ids.add(id);
        putIds(c, "favourites", ids);
    }

    public static void removeFavourite(Context c, int id) {
        ArrayList<Integer> ids = getFavouritePages(c);
        // Integer.valueOf makes remove drop the value, not the element at index id.
        ids.remove(Integer.valueOf(id));
        putIds(c, "favourites", ids);
    }

    /** Favourite national values, kept apart from the favourite sights (their ids may be the same). */
    public static ArrayList<Integer> getFavouriteValues(Context c) { return getIds(c, "favourite_values"); }

    public static boolean isFavouriteValue(Context c, int id) { return getFavouriteValues(c).contains(id); }

    /** Marks the value favourite or not; true when it became one. */
    public static boolean toggleFavouriteValue(Context c, int id) {
        ArrayList<Integer> ids = getFavouriteValues(c);
        // remove reports whether the id was present, so one call both deletes an existing
        // favourite and decides whether to add; e.g. [5, 7] toggled with 7 becomes [5] and returns
        // false.
        boolean add = !ids.remove(Integer.valueOf(id));
        if (add) ids.add(id);
        putIds(c, "favourite_values", ids);
        return add;
    }

    /** Favourite list items; page ids are the same in every language. */
    public static ArrayList<Integer> getFavouriteListItems(Context c, String lang) { return getFavouritePages(c); }

    public static boolean isRatedPage(Context c, int id) { return getIds(c, "rated").contains(id); }

    public static void setRated(Context c, int id) {
        ArrayList<Integer> ids = getIds(c, "rated");
        if (!ids.contains(id)) ids.add(id);
        putIds(c, "rated", ids);
    }

    public static ArrayList<Integer> getRatedListItems(Context c, String lang) { return getIds(c, "rated"); }

    /**
     * Moves the id to the front, dropping its earlier place; e.g. "3,8,5" with 5 becomes "5,3,8".
     */
    private static void addFirst(Context c, String key, int id) {
        ArrayList<Integer> ids = getIds(c, key);
        ids.remove(Integer.valueOf(id));
        ids.add(0, id);
        putIds(c, key, ids);
    }

    /**
     * Splitting "" gives one empty piece, which is skipped, so a missing key yields an empty list;
     * a non-numeric piece throws NumberFormatException.
     */
    private static ArrayList<Integer> getIds(Context c, String key) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (String s : sp(c).getString(key, "").split(","))
            if (!s.isEmpty()) ids.add(Integer.parseInt(s));
        return ids;
    }

    private static void putIds(Context c, String key, List<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        // Commas go only between ids, so getIds reads back exactly what was written; an empty list
        // stores "" and reads back empty.
        for (Integer id : ids) sb.append(sb.length() == 0 ? "" : ",").append(id);
        sp(c).edit().putString(key, sb.toString()).apply();
    }
}
