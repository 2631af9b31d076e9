/*
 * GameLevel parses a level's id, its name and its score-range messages. The constructor is
 * package-private, and Game.fromJson builds levels with it.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GameLevel {

    private final int id;
    private final String name;
    private final List<Message> messages = new ArrayList<>();

    GameLevel(JSONObject o) throws JSONException {
        id = o.getInt("id");
        name = o.optString("name");
        JSONArray a = o.optJSONArray("messages");
        // A missing messages array gives an empty list. from and to are required, while a missing
        // message text becomes "".
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject j = a.getJSONObject(i);
            Message m = new Message();
            m.from = j.getInt("from");
            m.to = j.getInt("to");
            m.message = j.optString("message");
            messages.add(m);
        }
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public List<Message> getMessages() { return messages; }

    /** Shown at the end of the level when from <= score <= to. */
    public static class Message {
        public int from, to;
        public String message;
    }
}
