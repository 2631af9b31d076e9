/*
 * TaskItemCrossWord reads an optional prompt and the entries, each with a clue, an answer, a start
 * cell and a direction, into Entry objects whose fields are final.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A crossword: each entry's answer starts at (row, column) and runs across or down. */
public class TaskItemCrossWord {

    private final String question;
    private final List<Entry> entries = new ArrayList<>();

    TaskItemCrossWord(JSONObject o) throws JSONException {
        question = o.optString("question");
        // entries is required; an empty array gives a crossword with no entries.
        JSONArray a = o.getJSONArray("entries");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.getJSONObject(i);
            // clue, answer, row and column are required, and across defaults to true, so an entry
            // without "across" runs across. Positions are not checked against answer lengths or
            // any grid size.
            entries.add(new Entry(j.getString("clue"), j.getString("answer"), j.getInt("row"), j.getInt("column"), j.optBoolean("across", true)));
        }
    }

    public String getQuestion() { return question; }
    public List<Entry> getEntries() { return entries; }

    public static class Entry {
        public final String clue, answer;
        public final int row, column;
        public final boolean across;

        Entry(String clue, String answer, int row, int column, boolean across) {
            this.clue = clue;
            this.answer = answer;
            this.row = row;
            this.column = column;
            this.across = across;
        }
    }
}
