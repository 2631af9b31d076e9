/*
 * TaskItemQuiz reads a question and its answers. Each QuizAnswer carries its text, a correct value
 * from the pack, and a checked flag that is not read from JSON.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TaskItemQuiz {

    private final String question;
    private final List<QuizAnswer> answers = new ArrayList<>();

    TaskItemQuiz(JSONObject o) throws JSONException {
        question = o.getString("question");
        JSONArray a = o.getJSONArray("answers");
        // answers is required; each answer needs an "answer" string.
        for (int i = 0; i < a.length(); i++) answers.add(new QuizAnswer(a.getJSONObject(i)));
    }

    public String getQuestion() { return question; }
    public List<QuizAnswer> getAnswers() { return answers; }

    public static class QuizAnswer {
        private final String answer;
        private final int correct;
        /**
         * Starts false and changes only through setChecked.
         */
        private boolean checked;

        QuizAnswer(JSONObject o) throws JSONException {
            answer = o.getString("answer");
            // optInt gives 0 when the key is missing, so an unmarked answer does not read as 1.
            correct = o.optInt("correct");
        }

        public String getAnswer() { return answer; }
        /** 1 = correct. */
        public int getCorrect() { return correct; }
        public boolean isChecked() { return checked; }
        public void setChecked(boolean checked) { this.checked = checked; }
    }
}
