/*
 * A map point backed by a JSONObject handed to JsonBean, with no fields of its own: each accessor
 * names one key, such as "gpsLat", "gpsLng", "title" or "description". Points built locally start
 * from the no-argument constructor's empty object and are filled through the setters; "lang" has a
 * setter but no getter here.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import org.json.JSONObject;

import hu.jalmetra.EContentViewer.Bean.JsonBean;

/** A map point of a content page, in a GPS category. */
public class GpsCoordinates extends JsonBean {

    public GpsCoordinates() {
        super(new JSONObject());
    }

    public GpsCoordinates(JSONObject json) {
        super(json);
    }

    public int getId() { return i("id"); }

    public int getContentId() { return i("contentId"); }

    public int getGpsCategoryId() { return i("gpsCategoryId"); }

    public void setLang(String lang) { put("lang", lang); }

    public double getGpsLat() { return d("gpsLat"); }

    public void setGpsLat(double lat) { put("gpsLat", lat); }

    public double getGpsLng() { return d("gpsLng"); }

    public void setGpsLng(double lng) { put("gpsLng", lng); }

    public String getTitle() { return s("title"); }

    public void setTitle(String title) { put("title", title); }

    public String getDescription() { return s("description"); }

    public void setDescription(String description) { put("description", description); }
}
