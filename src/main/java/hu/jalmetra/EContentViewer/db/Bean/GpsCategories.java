/*
 * Read-only view of one map point category stored in a JSONObject; getId and getName read its "id"
 * and "name" keys.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import org.json.JSONObject;

import hu.jalmetra.EContentViewer.Bean.JsonBean;

/** A category of map points. */
public class GpsCategories extends JsonBean {

    public GpsCategories(JSONObject json) {
        super(json);
    }

    public int getId() { return i("id"); }

    public String getName() { return s("name"); }
}
