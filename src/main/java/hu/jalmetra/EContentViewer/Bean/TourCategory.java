/*
 * Wraps one tour category's JSON row; a missing id reads as 0 and a missing name as null.
 */
package hu.jalmetra.EContentViewer.Bean;

import org.json.JSONObject;

public class TourCategory extends JsonBean {

    public TourCategory(JSONObject json) {
        super(json);
    }

    public int getId() { return i("id"); }

    public String getName() { return s("name"); }
}
