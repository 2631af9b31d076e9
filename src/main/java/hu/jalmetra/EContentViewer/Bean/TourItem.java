/*
 * Reads one tour stop from its JSON row: its place in the tour, its texts, its coordinates, the
 * linked sight id and its images.
 */
package hu.jalmetra.EContentViewer.Bean;

import org.json.JSONObject;

import java.util.List;

/** A stop of a tour. */
public class TourItem extends JsonBean {

    public TourItem(JSONObject json) {
        super(json);
    }

    public int getId() { return i("id"); }

    public int getTourId() { return i("tourId"); }

    /**
     * The order is read from the "position" key and is 0 when that key is absent.
     */
    public int getOrder() { return i("position"); }

    public String getName() { return s("name"); }

    public String getShortDescription() { return s("shortDescription"); }

    public String getDescription() { return s("description"); }

    /**
     * A missing coordinate reads as 0, not NaN.
     */
    public double getLatitude() { return d("latitude"); }

    public double getLongitude() { return d("longitude"); }

    public int getSightId() { return i("sightId"); }

    public List<ImageGallery> getGalleries() { return list("galleries", v -> new ImageGallery((JSONObject) v)); }
}
