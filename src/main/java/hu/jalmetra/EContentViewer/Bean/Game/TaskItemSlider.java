/*
 * Holds one sliding-puzzle task read from JSON: an optional question, the picture path joined onto
 * the given directory, and the grid side.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/** A picture cut into size × size tiles, one missing. */
public class TaskItemSlider {

    private final String question, file;
    private final int size;

    TaskItemSlider(JSONObject o, String dir) throws JSONException {
        question = o.optString("question");
        file = dir + File.separator + o.getString("file");
        // The side defaults to 3 and is raised to at least 2, so "size": 1 gives a 2 × 2 grid.
        size = Math.max(2, o.optInt("size", 3));
    }

    public String getQuestion() { return question; }
    public String getFile() { return file; }
    public int getSize() { return size; }
}
