/*
 * GameType holds a type's id, name and description. The constructor turns a null name or
 * description into "", so the getters never return null.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import org.json.JSONException;
import org.json.JSONObject;

public class GameType {

    private int id;
    private String name, description;

    public GameType(int id, String name, String description) {
        this.id = id;
        this.name = name == null ? "" : name;
        this.description = description == null ? "" : description;
    }

    public static GameType fromJson(JSONObject o) throws JSONException {
        // id is required; optString already gives "" for a missing name or description.
        return new GameType(o.getInt("id"), o.optString("name"), o.optString("description"));
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
}
