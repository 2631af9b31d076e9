/*
 * Wraps one tour city's JSON row, read by id and name each call.
 */
package hu.jalmetra.EContentViewer.Bean;

import org.json.JSONObject;

public class TourCity extends JsonBean {

    public TourCity(JSONObject json) {
        super(json);
    }

    public int getId() { return i("id"); }

    public String getName() { return s("name"); }
}
