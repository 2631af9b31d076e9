/*
 * Reads a national value from its JSON row, with nested Category and ValueStore beans for rows
 * that carry only an id and a name. Each getter reads the JSON again on every call, so lists are
 * rebuilt each time, and missing keys give 0 or null through JsonBean's helpers.
 */
package hu.jalmetra.EContentViewer.Bean;

import org.json.JSONObject;

import java.util.List;

public class NationalValue extends JsonBean {

    public NationalValue(JSONObject json) {
        super(json);
    }

    public int getId() { return i("id"); }

    public String getName() { return s("name"); }

    public String getCity() { return s("city"); }

    public String getAddress() { return s("address"); }

    public String getShortDescription() { return s("shortDescription"); }

    public String getDescription() { return s("description"); }

    public int getCategoryId() { return i("categoryId"); }

    public int getStoreId() { return i("storeId"); }

    /**
     * Each element must be a JSON object or the cast throws ClassCastException; a missing or
     * unparsable "galleries" value gives an empty list.
     */
    public List<ImageGallery> getGalleries() { return list("galleries", v -> new ImageGallery((JSONObject) v)); }

    public static class Category extends JsonBean {

        public Category(JSONObject json) {
            super(json);
        }

        public int getId() { return i("id"); }

        public String getName() { return s("name"); }
    }

    /** A value store (the register that a value is listed in). */
    public static class ValueStore extends JsonBean {

        public ValueStore(JSONObject json) {
            super(json);
        }

        public int getId() { return i("id"); }

        public String getName() { return s("name"); }
    }
}
