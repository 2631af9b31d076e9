/*
 * Holds one scratch-card task read from its JSON object: the question, the picture path joined
 * onto the given directory, a rotate flag and the answers. The getter returns the internal answers
 * list, so changes made through it show in the item.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import hu.jalmetra.EContentViewer.db.Bean.Answer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaskItemScratch {

    private final String question, file;
    private final boolean rotate;
    private final List<Answer> answers = new ArrayList<>();

    /**
     * Only code in this package can build items. A missing "question", "file" or "answers", or an
     * answer lacking "text" or "correct", throws JSONException; a missing "rotate" reads as false.
     */
    TaskItemScratch(JSONObject o, String dir) throws JSONException {
        question = o.getString("question");
        file = dir + File.separator + o.getString("file");
        rotate = o.optBoolean("rotate");
        JSONArray a = o.getJSONArray("answers");
        for (int i = 0; i < a.length(); i++)
            answers.add(new Answer(a.getJSONObject(i).getString("text"), a.getJSONObject(i).getBoolean("correct")));
    }

    public String getQuestion() { return question; }
    /** Full path of the picture under the scratch surface. */
    public String getFile() { return file; }
    public boolean isRotate() { return rotate; }
    public List<Answer> getAnswers() { return answers; }
}
