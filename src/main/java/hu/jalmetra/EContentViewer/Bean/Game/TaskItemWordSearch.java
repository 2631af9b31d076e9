/*
 * Reads one word-search task from JSON: an optional question, the required word list and the grid
 * side.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Words hidden in a size × size letter grid. */
public class TaskItemWordSearch {

    private final String question;
    private final int size;
    private final List<String> words;

    TaskItemWordSearch(JSONObject o) throws JSONException {
        question = o.optString("question");
        words = GameTask.strings(o.getJSONArray("words"), null);
        int longest = 0;
        for (String w : words) longest = Math.max(longest, w.length());
        // The side is the larger of "size" (default 8) and the longest word, so every word fits in
        // a row; with no size and a 10-letter word the grid is 10 × 10.
        size = Math.max(longest, o.optInt("size", 8));
    }

    public String getQuestion() { return question; }
    public int getSize() { return size; }
    public List<String> getWords() { return words; }
}
