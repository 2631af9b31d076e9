/*
 * TaskItemLetterShuffle keeps a question and an answer from its JSON; both are required, so a
 * missing one throws JSONException.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskItemLetterShuffle {

    private final String question, answer;

    TaskItemLetterShuffle(JSONObject o) throws JSONException {
        question = o.getString("question");
        answer = o.getString("answer");
    }

    public String getQuestion() { return question; }
    public String getAnswer() { return answer; }
}
