/*
 * Stores games in the games table as their JSON text per id and language, beside an updated_at
 * time in milliseconds and a has_update flag, and stores their items in game_items as JSON.
 * insertOrUpdateAll writes games with their items in one transaction, replacing rows that clash on
 * a key. selectByIdAndLang rebuilds a Game from the JSON and puts the flag back on it.
 * selectUpdateInfo and setUpdate read the stored times and mark pending updates. deleteAll clears
 * a game from games, game_items and game_tasks, all through DatabaseHandler's database directly.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Games as the game list gives them (kept as JSON), their items and their update flags. */
public class GameDAO {

    /**
     * Created on the first getInstance call and then shared.
     */
    private static GameDAO instance;
    private final DatabaseHandler dh;

    private GameDAO(Context context) { dh = DatabaseHandler.getInstance(context); }

    public static synchronized GameDAO getInstance(Context context) {
        if (instance == null) instance = new GameDAO(context);
        return instance;
    }

    public Game selectByIdAndLang(int id, String lang) {
        try (Cursor c = dh.getDb().rawQuery("SELECT json, has_update FROM games WHERE id = ? AND lang = ?",
                new String[]{String.valueOf(id), lang})) {
            // No row for this id and language gives null.
            if (!c.moveToFirst()) return null;
            Game game = Game.fromJson(new JSONObject(c.getString(0)));
            // has_update lives in its own column rather than in the JSON, so it is set on the
            // parsed Game after fromJson, with 1 read as true.
            game.setHasUpdate(c.getInt(1) == 1);
            return game;
        } catch (JSONException e) {
            // Stored JSON that does not parse is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public List<Integer> selectAllIds(String lang) {
        ArrayList<Integer> ids = new ArrayList<>();
        try (Cursor c = dh.getDb().rawQuery("SELECT id FROM games WHERE lang = ? ORDER BY id", new String[]{lang})) {
            while (c.moveToNext()) ids.add(c.getInt(0));
        }
        return ids;
    }

    public void setUpdate(int id, boolean hasUpdate) {
        ContentValues v = new ContentValues();
        v.put("has_update", hasUpdate ? 1 : 0);
        // Matches on id only, so the flag changes for every language row of that game.
        dh.getDb().update("games", v, "id = ?", new String[]{String.valueOf(id)});
    }

    public Map<Integer, Date> selectUpdateInfo(String lang) {
        Map<Integer, Date> info = new HashMap<>();
        // Only rows of the given language are read. updated_at holds the epoch milliseconds
        // written by insertOrUpdateAll, and turns back into a Date per game id.
        try (Cursor c = dh.getDb().rawQuery("SELECT id, updated_at FROM games WHERE lang = ?", new String[]{lang})) {
            while (c.moveToNext()) info.put(c.getInt(0), new Date(c.getLong(1)));
        }
        return info;
    }

    public void insertOrUpdateAll(List<Game> games) {
        SQLiteDatabase db = dh.getDb();
        // One transaction covers all the games. If anything throws, endTransaction runs without
        // setTransactionSuccessful and none of the writes stay.
        db.beginTransaction();
        try {
            for (Game g : games) {
                ContentValues v = new ContentValues();
                v.put("id", g.getId());
                v.put("lang", g.getLang());
                v.put("updated_at", g.getUpdatedAtDate().getTime());
                v.put("has_update", g.isHasUpdate() ? 1 : 0);
                v.put("json", g.getJson());
                // REPLACE overwrites any row that clashes on a unique key, so storing a game again
                // refreshes its JSON, time and flag.
                db.insertWithOnConflict("games", null, v, SQLiteDatabase.CONFLICT_REPLACE);
                for (GameItem item : g.getItems()) {
                    ContentValues iv = new ContentValues();
                    iv.put("id", item.getId());
                    // Items carry their game's id so that deleteAll can find them by game.
                    iv.put("game_id", g.getId());
                    iv.put("json", item.getJson());
                    db.insertWithOnConflict("game_items", null, iv, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Removes the games with their items and tasks. */
    public void deleteAll(List<Integer> ids) {
        SQLiteDatabase db = dh.getDb();
        // Each id deletes across all languages. The three deletes run outside a transaction, so a
        // failure partway leaves the earlier deletions in place.
        for (Integer id : ids) {
            String[] arg = {String.valueOf(id)};
            db.delete("games", "id = ?", arg);
            db.delete("game_items", "game_id = ?", arg);
            db.delete("game_tasks", "game_id = ?", arg);
        }
    }
}
