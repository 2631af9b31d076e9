/*
 * Wraps a sight category row, which can also start empty and be filled through its setters.
 * Equality and hash use only the id. Two categories with the same id but different names are
 * therefore equal, and an empty instance counts as id 0.
 */
package hu.jalmetra.EContentViewer.Bean;

import org.json.JSONObject;

public class SightCategory extends JsonBean {

    public SightCategory() {
        super(new JSONObject());
    }

    public SightCategory(JSONObject json) {
        super(json);
    }

    public int getId() { return i("id"); }

    public void setId(int id) { put("id", id); }

    public String getName() { return s("name"); }

    public String getFileId() { return s("fileId"); }

    public void setFileId(String fileId) { put("fileId", fileId); }

    public void setGpsId(String gpsId) { put("gpsId", gpsId); }

    @Override
    public boolean equals(Object o) {
        return o instanceof SightCategory && ((SightCategory) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        return getId();
    }
}
