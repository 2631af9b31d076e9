package hu.jalmetra.EContentViewer.Bean;

import org.json.JSONObject;

/** One image of a tour, tour stop or national value: {"path"}. */
public class ImageGallery extends JsonBean {

    public ImageGallery(JSONObject json) {
        super(json);
    }

    public String getPath() {
        return s("path");
    }
}
