/*
 * Holds one true-or-false statement read from JSON, with "text" and "correct" both required, plus
 * the player's pick, which starts at 0 and changes only through setChecked.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskItemYesNoQuiz {

    private final String text;
    private final boolean isTrue;
    private int checked;

    TaskItemYesNoQuiz(JSONObject o) throws JSONException {
        text = o.getString("text");
        isTrue = o.getBoolean("correct");
    }

    public String getText() { return text; }
    public boolean isTrue() { return isTrue; }
    /** 1 yes, -1 no, 0 unanswered. */
    public int getChecked() { return checked; }
    public void setChecked(int checked) { this.checked = checked; }
}
