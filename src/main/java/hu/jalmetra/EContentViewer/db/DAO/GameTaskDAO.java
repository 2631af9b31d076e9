/*
 * Stores the tasks of a game pack in game_tasks as JSON, with their task, item and level ids under
 * their game. It rebuilds them as GameTask objects whose files sit in a per-task folder under the
 * game's directory. replaceAll swaps a game's whole task set inside one transaction, and
 * selectById parses a new GameTask from the stored JSON on every call. taskDir builds the folder
 * path used both when checking a pack and when loading a task.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/** The tasks of the downloaded game packs, kept as the pack's JSON. */
public class GameTaskDAO {

    private static GameTaskDAO instance;
    private final DatabaseHandler dh;

    private GameTaskDAO(Context context) { dh = DatabaseHandler.getInstance(context); }

    public static synchronized GameTaskDAO getInstance(Context context) {
        if (instance == null) instance = new GameTaskDAO(context);
        return instance;
    }

    /** A fresh task each call (games change its item lists), or null. */
    public GameTask selectById(int gameLevelId, int gameItemId, int taskId) {
        // All three ids must match, so the same task id under another item or level is a different
        // row.
        try (Cursor c = dh.getDb().rawQuery("SELECT json, game_id FROM game_tasks WHERE id = ? AND game_item_id = ? AND game_level_id = ?",
                new String[]{String.valueOf(taskId), String.valueOf(gameItemId), String.valueOf(gameLevelId)})) {
            if (!c.moveToFirst()) return null;
            // The game id read from the row picks the task's folder: game 3 and task 17 give game
            // 3's directory plus gametask_17.
            GameTask task = GameTask.fromJson(new JSONObject(c.getString(0)), taskDir(c.getInt(1), taskId));
            task.setGameId(c.getInt(1));
            return task;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Replaces the game's tasks with the pack's; each is parsed first, so a bad pack stores nothing. */
    public void replaceAll(int gameId, JSONArray tasks) throws JSONException {
        SQLiteDatabase db = dh.getDb();
        db.beginTransaction();
        try {
            // The old tasks are deleted inside the same transaction, so a rollback restores them.
            db.delete("game_tasks", "game_id = ?", new String[]{String.valueOf(gameId)});
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject o = tasks.getJSONObject(i);
                // Parsed only as a check. An exception here escapes before
                // setTransactionSuccessful, so endTransaction rolls back the delete and any
                // earlier inserts.
                GameTask.fromJson(o, taskDir(gameId, o.getInt("id")));
                ContentValues v = new ContentValues();
                v.put("id", o.getInt("id"));
                v.put("game_id", gameId);
                v.put("game_item_id", o.getInt("game_item_id"));
                v.put("game_level_id", o.getInt("game_level_id"));
                v.put("json", o.toString());
                // With REPLACE, a pack that repeats a key keeps its last entry instead of failing.
                db.insertWithOnConflict("game_tasks", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static String taskDir(int gameId, int taskId) {
        // Builds the game directory plus gametask_ and the task id, joined with the platform
        // separator. The path depends only on game and task ids, not on item or level.
        return ApplicationContext.getGameDir(gameId) + File.separator + "gametask_" + taskId;
    }
}
