/*
 * GameTask.fromJson reads one task and builds one item object per element of items, picking the
 * class by game_type. The item classes that use files receive dir, so their paths point into the
 * task's folder. The item classes share the static strings helper. gameId is never read from the
 * JSON, so it stays 0 until setGameId is called.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** One task of a game item on a level; its items' class follows the game type. */
public class GameTask {

    private int id, gameId, gameItemId, gameType, score, time;
    private final List<Object> taskItems = new ArrayList<>();

    /** dir: the task's own folder in the unpacked pack, where its files are. */
    public static GameTask fromJson(JSONObject o, String dir) throws JSONException {
        GameTask t = new GameTask();
        t.id = o.getInt("id");
        t.gameItemId = o.optInt("game_item_id");
        t.gameType = o.getInt("game_type");
        t.score = o.optInt("score");
        t.time = o.optInt("time");
        // items is required; a missing array throws JSONException.
        JSONArray a = o.getJSONArray("items");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.getJSONObject(i);
            // The type is the same for every element, so all items of a task share one class;
            // types 1 and 2 both use the quiz class.
            switch (t.gameType) {
                case 1: case 2: t.taskItems.add(new TaskItemQuiz(j)); break;
                case 3: t.taskItems.add(new TaskItemMemory(j, dir)); break;
                case 4: t.taskItems.add(new TaskItemSlider(j, dir)); break;
                case 5: t.taskItems.add(new TaskItemLetterShuffle(j)); break;
                case 6: t.taskItems.add(new TaskItemHangman(j)); break;
                case 7: t.taskItems.add(new TaskItemWordSearch(j)); break;
                case 9: t.taskItems.add(new TaskItemScratch(j, dir)); break;
                case 11: t.taskItems.add(new TaskItemOrder(j)); break;
                case 12: t.taskItems.add(new TaskItemYesNoQuiz(j)); break;
                case 13: t.taskItems.add(new TaskItemTypeQuiz(j)); break;
                case 15: t.taskItems.add(new TaskItemCrossWord(j)); break;
                // The switch runs once per element, so an unknown type fails the parse only if
                // items is non-empty; an empty array parses with no items.
                default: throw new JSONException("unknown game type " + t.gameType);
            }
        }
        return t;
    }

    /** The strings of a JSON array, each prefixed with dir + "/" when dir is given. */
    static List<String> strings(JSONArray a, String dir) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++)
            list.add(dir == null ? a.getString(i) : dir + File.separator + a.getString(i));
        return list;
    }

    public int getId() { return id; }
    public int getGameId() { return gameId; }
    public void setGameId(int gameId) { this.gameId = gameId; }
    public int getGameItemId() { return gameItemId; }
    public void setGameItemId(int gameItemId) { this.gameItemId = gameItemId; }
    public int getGameType() { return gameType; }
    public int getScore() { return score; }
    /** Minutes. */
    public int getTime() { return time; }
    /**
     * Typed as List<?> because the element class depends on gameType, so callers cast according to
     * getGameType.
     */
    public List<?> getTaskItems() { return taskItems; }
}
