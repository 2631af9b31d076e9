/*
 * Holds one typed-answer question read from JSON, with both "question" and "answer" required, plus
 * an answered flag that starts false and is set only by the caller.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskItemTypeQuiz {

    private final String question, answer;
    private boolean answered;

    TaskItemTypeQuiz(JSONObject o) throws JSONException {
        question = o.getString("question");
        answer = o.getString("answer");
    }

    public String getQuestion() { return question; }
    public String getAnswer() { return answer; }
    public boolean isAnswered() { return answered; }
    public void setAnswered(boolean answered) { this.answered = answered; }
}
