/*
 * TaskItemMemory reads the card grid size and two file lists: files get the task folder prefixed,
 * while result_files stay bare names and may be missing.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class TaskItemMemory {

    private final int column, row;
    private final List<String> files, resultFiles;

    TaskItemMemory(JSONObject o, String dir) throws JSONException {
        column = o.getInt("column");
        row = o.getInt("row");
        // files is required and its count is not checked against column times row.
        files = GameTask.strings(o.getJSONArray("files"), dir);
        resultFiles = GameTask.strings(o.optJSONArray("result_files"), null);
    }

    public int getColumn() { return column; }
    public int getRow() { return row; }
    /** Full paths of the card faces. */
    public List<String> getFiles() { return files; }
    /** File names in the task's folder. */
    public List<String> getResultFiles() { return resultFiles; }
}
