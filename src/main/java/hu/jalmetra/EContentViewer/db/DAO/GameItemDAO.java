/*
 * Reads one game item from game_items by id and rebuilds it from its stored JSON together with the
 * owning game's id. It uses DatabaseHandler's database through one lazily created shared instance.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GameItemDAO {

    private static GameItemDAO instance;
    private final DatabaseHandler dh;

    private GameItemDAO(Context context) { dh = DatabaseHandler.getInstance(context); }

    public static synchronized GameItemDAO getInstance(Context context) {
        if (instance == null) instance = new GameItemDAO(context);
        return instance;
    }

    public GameItem selectById(int id) {
        try (Cursor c = dh.getDb().rawQuery("SELECT json, game_id FROM game_items WHERE id = ?", new String[]{String.valueOf(id)})) {
            // An unknown id gives null. The game id comes from the game_id column that GameDAO
            // writes beside the JSON, and is handed to fromJson with it.
            return c.moveToFirst() ? GameItem.fromJson(new JSONObject(c.getString(0)), c.getInt(1)) : null;
        } catch (JSONException e) {
            // Stored JSON that does not parse is rethrown as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
