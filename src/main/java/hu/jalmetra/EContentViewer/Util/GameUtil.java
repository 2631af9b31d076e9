package hu.jalmetra.EContentViewer.Util;

import android.content.Context;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameSave;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.DAO.GameSaveDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTaskDAO;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Game packs, the progress of the levels being played (the stored game states) and the score board. */
public class GameUtil {

    private static GameUtil instance;

    public static synchronized GameUtil getInstance() {
        if (instance == null) instance = new GameUtil();
        return instance;
    }

    private static Context context() { return ApplicationContext.getAppContext(); }

    /**
     * Unpacks the pack that Conn.downloadGame saved as <game dir>.zip into the game's dir and stores its tasks. A pack
     * that cannot be read is removed, so the game does not count as installed.
     */
    public void processGamePack(int gameId, String lang) {
        File dir = new File(ApplicationContext.getGameDir(gameId)), zip = new File(dir.getPath() + ".zip");
        try {
            Toolkit.unzip(zip, dir);
            JSONObject pack = new JSONObject(new String(Files.readAllBytes(new File(dir, "game.json").toPath()), StandardCharsets.UTF_8));
            GameTaskDAO.getInstance(context()).replaceAll(gameId, pack.getJSONArray("tasks"));
        } catch (IOException | JSONException e) {
            Log.e("GameUtil", "bad game pack " + gameId + " (" + lang + ")", e);
            ApplicationContext.deleteGame(gameId);
        } finally {
            zip.delete();
        }
    }

    /** The state of a game level, or null when it is not being played. */
    public GameState getStateOfGame(int gameId, int gameLevelId) {
        for (GameState s : Prefs.getGameStates(context()))
            if (s.getGameId() == gameId && s.getGameLevelId() == gameLevelId) return s;
        return null;
    }

    public List<GameState> getStatesOfGame(int gameId) {
        List<GameState> states = new ArrayList<>();
        for (GameState s : Prefs.getGameStates(context()))
            if (s.getGameId() == gameId) states.add(s);
        return states;
    }

    /** Marks each item whose task on the level has been played (an item with no task there counts as done). */
    public void setItemsCompleted(Game game, int levelId) {
        if (game == null) return;
        GameState state = getStateOfGame(game.getId(), levelId);
        for (GameItem item : game.getItems()) {
            GameItem.TaskToLevel ttl = item.getTaskToLevel(levelId);
            boolean done = ttl == null;
            if (!done && state != null) {
                GameState.Item played = new GameState.Item();
                played.gameItemId = item.getId();
                played.gameTaskId = ttl.gameTaskId;
                done = state.getCompletedItems().contains(played);
            }
            item.setCompleted(done);
        }
    }

    /** Puts the level's total score on the score board. */
    public void saveGame(GameState state, String playerName, String lang) {
        GameSave save = new GameSave();
        save.gameId = state.getGameId();
        save.gameLevelId = state.getGameLevelId();
        save.score = state.getScore();
        save.time = System.currentTimeMillis();
        save.playerName = playerName;
        save.lang = lang;
        GameSaveDAO.getInstance(context()).insert(save);
    }

    public void removeState(GameState state) {
        List<GameState> states = Prefs.getGameStates(context());
        states.remove(state);
        Prefs.saveGameStates(context(), states);
    }
}
