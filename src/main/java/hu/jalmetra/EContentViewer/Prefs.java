/*
 * Reads and writes the app's settings in one private SharedPreferences file opened through sp.
 * Each getter supplies a default for a key that has never been written, and each saver writes
 * asynchronously with apply. Game states are stored as one string: a Java-serialized ArrayList
 * encoded as Base64 without line breaks. getGameStates and saveGameStates must keep that encoding
 * in step, and a string that cannot be read back gives an empty list rather than an error.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import hu.jalmetra.EContentViewer.Bean.Game.GameState;

/** The stored settings (update switches, last download times, push setup flag, game states); one file, shared with the app's MyPreferences. */
public class Prefs {

    protected static SharedPreferences sp(Context c) {
        // Going through the application context opens the same file whichever Context (Activity,
        // Service) the caller passes.
        return c.getApplicationContext().getSharedPreferences("econtentviewer", Context.MODE_PRIVATE);
    }

    /**
     * Both update switches default to on, while the two download times and the push flag default
     * to 0 until first saved.
     */
    public static boolean isAutoUpdate(Context c) { return sp(c).getBoolean("auto_update", true); }

    public static void saveAutoUpdate(Context c, boolean v) { sp(c).edit().putBoolean("auto_update", v).apply(); }

    public static boolean isSightsAutoUpdate(Context c) { return sp(c).getBoolean("sights_auto_update", true); }

    public static void saveSightsAutoUpdate(Context c, boolean v) { sp(c).edit().putBoolean("sights_auto_update", v).apply(); }

    public static long getLastSightUpdate(Context c) { return sp(c).getLong("last_sight_update", 0); }

    public static void saveLastSightUpdate(Context c, long v) { sp(c).edit().putLong("last_sight_update", v).apply(); }

    public static long getLastEventUpdate(Context c) { return sp(c).getLong("last_event_update", 0); }

    public static void saveLastEventUpdate(Context c, long v) { sp(c).edit().putLong("last_event_update", v).apply(); }

    public static int getPushReg(Context c) { return sp(c).getInt("push_reg", 0); }

    public static void setPushReg(Context c, int v) { sp(c).edit().putInt("push_reg", v).apply(); }

    /** The saved game states (a mutable list, never null). */
    @SuppressWarnings("unchecked")
    public static List<GameState> getGameStates(Context c) {
        // The string is null when states were never saved, and then the empty list below is
        // returned.
        String s = sp(c).getString("game_states", null);
        if (s != null) {
            // Decoding mirrors saveGameStates step for step: NO_WRAP Base64 first, then the object
            // stream.
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.NO_WRAP)))) {
                return (List<GameState>) in.readObject();
            } catch (Exception e) {
                // Any failure is logged and the stored states are treated as none, whether from
                // bad Base64, a changed or missing class, or a stored object that is not a List.
                Log.e("Prefs", "game states unreadable", e);
            }
        }
        // A fresh ArrayList lets callers such as GameUtil.removeState change the list and save it
        // back.
        return new ArrayList<>();
    }

    public static void saveGameStates(Context c, List<GameState> states) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                // Copying into an ArrayList stores a serializable concrete list whatever List type
                // the caller passed. A GameState that is not Serializable makes writeObject throw,
                // which ends in the IllegalStateException below.
                out.writeObject(new ArrayList<>(states));
            }
            // The bytes are taken only after the object stream has closed and flushed, so the
            // encoded string is complete.
            sp(c).edit().putString("game_states", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot store game states", e);
        }
    }
}
