/*
 * Keeps the score board in game_saves. insert adds a row per finished level with player, score,
 * time and language, and selectByGameAndLevel reads one level's rows back as GameSave objects
 * ranked by score. It works directly on DatabaseHandler's database through one lazily created
 * instance.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.Bean.Game.GameSave;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/** The score board: one row per finished game level. */
public class GameSaveDAO {

    private static GameSaveDAO instance;
    private final DatabaseHandler dh;

    private GameSaveDAO(Context context) { dh = DatabaseHandler.getInstance(context); }

    public static synchronized GameSaveDAO getInstance(Context context) {
        if (instance == null) instance = new GameSaveDAO(context);
        return instance;
    }

    public void insert(GameSave s) {
        ContentValues v = new ContentValues();
        v.put("game_id", s.gameId);
        v.put("game_level_id", s.gameLevelId);
        v.put("player", s.playerName);
        v.put("score", s.score);
        v.put("time", s.time);
        v.put("lang", s.lang);
        // Each call adds a new row, so a player who finishes a level several times appears on the
        // board several times.
        dh.getDb().insert("game_saves", null, v);
    }

    /** Best score first, then the earlier one. */
    public List<GameSave> selectByGameAndLevel(int gameId, int gameLevelId) {
        List<GameSave> list = new ArrayList<>();
        // Ties on score go to the smaller time value: two saves of 120 with times 40 and 55 list
        // the 40 first. Saves in every language are included.
        try (Cursor c = dh.getDb().rawQuery("SELECT player, score, time, lang FROM game_saves WHERE game_id = ? AND game_level_id = ? ORDER BY score DESC, time",
                new String[]{String.valueOf(gameId), String.valueOf(gameLevelId)})) {
            while (c.moveToNext()) {
                GameSave s = new GameSave();
                // The game and level ids are copied from the arguments rather than read from the
                // cursor; the WHERE clause ensures they match.
                s.gameId = gameId;
                s.gameLevelId = gameLevelId;
                s.playerName = c.getString(0);
                s.score = c.getInt(1);
                s.time = c.getLong(2);
                s.lang = c.getString(3);
                list.add(s);
            }
        }
        return list;
    }
}
