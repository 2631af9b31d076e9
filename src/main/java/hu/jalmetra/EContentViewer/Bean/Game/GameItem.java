/*
 * GameItem.fromJson reads one game item: its id, the owning game's id passed in by the caller, an
 * info mode, its text, and the task_to_levels links that say which task the item uses on each
 * level. getTaskToLevel scans those links in order and returns the first one for the given level.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GameItem {

    private int id, gameId, typeId;
    private String name, longDescriptionHTML, json;
    /**
     * Not read from JSON; it starts false and changes only through setCompleted.
     */
    private boolean completed;
    private final List<TaskToLevel> taskToLevels = new ArrayList<>();

    public static GameItem fromJson(JSONObject o, int gameId) throws JSONException {
        GameItem g = new GameItem();
        g.json = o.toString();
        g.id = o.getInt("id");
        g.gameId = gameId;
        // Defaults to 1 when the key is missing or not a number.
        g.typeId = o.optInt("type_id", 1);
        g.name = o.optString("name");
        g.longDescriptionHTML = o.optString("long_description");
        JSONArray a = o.optJSONArray("task_to_levels");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject j = a.getJSONObject(i);
            TaskToLevel t = new TaskToLevel();
            // Each link needs all three ints; a missing one throws and fails the whole item.
            t.gameLevelId = j.getInt("game_level_id");
            t.gameTaskId = j.getInt("game_task_id");
            t.gameType = j.getInt("game_type");
            g.taskToLevels.add(t);
        }
        return g;
    }

    public int getId() { return id; }
    public int getGameId() { return gameId; }
    /** Info mode: 1 none, 2 shown before play, 3 on request. */
    public int getTypeId() { return typeId; }
    public String getName() { return name; }
    public String getLongDescriptionHTML() { return longDescriptionHTML; }
    public List<TaskToLevel> getTaskToLevels() { return taskToLevels; }
    public boolean isCompleted() { return completed; }
    public void setCompleted(boolean completed) { this.completed = completed; }
    public String getJson() { return json; }

    /** The task of this item on a level, or null. */
    public TaskToLevel getTaskToLevel(int levelId) {
        // If two links name the same level, the earlier one wins; it returns null when the item
        // has no task on that level.
        for (TaskToLevel t : taskToLevels) if (t.gameLevelId == levelId) return t;
        return null;
    }

    public static class TaskToLevel {
        public int gameLevelId, gameTaskId, gameType;
    }
}
