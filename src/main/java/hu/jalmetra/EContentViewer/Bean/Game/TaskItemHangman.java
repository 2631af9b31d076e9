/*
 * TaskItemHangman reads a required question, answer and attempt count; a missing key throws
 * JSONException and fails the whole GameTask parse.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskItemHangman {

    private final String question, answer;
    private final int attempt;

    TaskItemHangman(JSONObject o) throws JSONException {
        question = o.getString("question");
        answer = o.getString("answer");
        attempt = o.getInt("attempt");
    }

    public String getQuestion() { return question; }
    public String getAnswer() { return answer; }
    public int getAttempt() { return attempt; }
}
