/*
 * Game.fromJson parses one game entry: its scalar fields, updated_at as a date, and then its
 * GameLevel and GameItem objects, each item receiving this game's id. The input's JSON text is
 * kept for storage. After parsing, hasUpdate is the only field with a setter, but the level and
 * item lists are returned live.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** A game as the game list describes it: its levels and its items. */
public class Game {

    private int id;
    private String lang, name, description, zipFile, json;
    private long zipFileSize;
    private Date updatedAtDate;
    private boolean hasUpdate;
    private final List<GameLevel> levels = new ArrayList<>();
    private final List<GameItem> items = new ArrayList<>();

    public static Game fromJson(JSONObject o) throws JSONException {
        Game g = new Game();
        // Takes the text before any field is read, so it matches the input even if a later field
        // fails to parse.
        g.json = o.toString();
        // id and updated_at are required and throw JSONException when missing; optString gives ""
        // for the other text keys.
        g.id = o.getInt("id");
        g.lang = o.optString("lang");
        g.name = o.optString("name");
        g.description = o.optString("description");
        g.zipFile = o.optString("zip_file");
        // Becomes 0 when the key is absent.
        g.zipFileSize = o.optLong("zip_file_size");
        try {
            // Parsed with Locale.US in the device's default time zone. ParseException is rethrown
            // as JSONException, so callers handle one exception type.
            g.updatedAtDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(o.getString("updated_at"));
        } catch (ParseException e) {
            throw new JSONException("bad updated_at: " + o.optString("updated_at"));
        }
        JSONArray a = o.optJSONArray("levels");
        // A missing levels or items array leaves that list empty, because the loop tests for null
        // first.
        for (int i = 0; a != null && i < a.length(); i++) g.levels.add(new GameLevel(a.getJSONObject(i)));
        a = o.optJSONArray("items");
        // Each item takes its game id from here rather than from its own JSON.
        for (int i = 0; a != null && i < a.length(); i++) g.items.add(GameItem.fromJson(a.getJSONObject(i), g.id));
        return g;
    }

    public int getId() { return id; }
    public String getLang() { return lang; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getZipFile() { return zipFile; }
    public long getZipFileSize() { return zipFileSize; }
    public Date getUpdatedAtDate() { return updatedAtDate; }
    public boolean isHasUpdate() { return hasUpdate; }
    public void setHasUpdate(boolean hasUpdate) { this.hasUpdate = hasUpdate; }
    public List<GameLevel> getLevels() { return levels; }
    public List<GameItem> getItems() { return items; }
    /** The JSON this game was read from (what GameDAO stores). */
    public String getJson() { return json; }
}
