package hu.jalmetra.EContentViewer.Bean;

import org.json.JSONObject;

/** One image of a sight: {"path"}. */
public class SightImage extends JsonBean {

    public SightImage(JSONObject json) {
        super(json);
    }

    public String getPath() {
        return s("path");
    }
}
