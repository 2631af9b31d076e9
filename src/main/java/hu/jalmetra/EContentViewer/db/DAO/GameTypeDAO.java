/*
 * Keeps game types in game_types as id, name and description: clear empties the table, insertAll
 * writes a list, and selectById builds one GameType back. It uses DatabaseHandler's database
 * directly through one lazily created instance.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.List;

public class GameTypeDAO {

    private static GameTypeDAO instance;
    private final DatabaseHandler dh;

    private GameTypeDAO(Context context) { dh = DatabaseHandler.getInstance(context); }

    public static synchronized GameTypeDAO getInstance(Context context) {
        if (instance == null) instance = new GameTypeDAO(context);
        return instance;
    }

    public GameType selectById(int id) {
        try (Cursor c = dh.getDb().rawQuery("SELECT name, description FROM game_types WHERE id = ?", new String[]{String.valueOf(id)})) {
            // An unknown id gives null. The id in the result comes from the argument, not the row.
            return c.moveToFirst() ? new GameType(id, c.getString(0), c.getString(1)) : null;
        }
    }

    /**
     * A null where clause deletes every row.
     */
    public void clear() { dh.getDb().delete("game_types", null, null); }

    public void insertAll(List<GameType> types) {
        SQLiteDatabase db = dh.getDb();
        // No transaction wraps the loop, so each row is written on its own. When two types share
        // an id, the later one replaces the earlier. Calling clear first makes the table match the
        // list exactly.
        for (GameType t : types) {
            ContentValues v = new ContentValues();
            v.put("id", t.getId());
            v.put("name", t.getName());
            v.put("description", t.getDescription());
            db.insertWithOnConflict("game_types", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
