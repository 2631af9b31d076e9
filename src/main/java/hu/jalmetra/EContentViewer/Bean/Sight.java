/*
 * Reads a sight from its JSON row, either the server's object or a stored table row. Getters read
 * the JSON again on each call. The phone, email, link, image and category lists accept either a
 * JSON array or its stored text, and an absent or unparsable value gives an empty list.
 */
package hu.jalmetra.EContentViewer.Bean;

import org.json.JSONObject;

import java.util.List;

public class Sight extends JsonBean {

    public Sight(JSONObject json) {
        super(json);
    }

    public int getId() { return i("id"); }

    public String getName() { return s("name"); }

    public String getCity() { return s("city"); }

    public String getAddress() { return s("address"); }

    public String getShortDescription() { return s("shortDescription"); }

    public String getLongDescription() { return s("longDescription"); }

    public String getOpeninHours() { return s("openingHours"); }

    public String getPrices() { return s("prices"); }

    public String getContact() { return s("contact"); }

    public String getGoogleMapsPlaceId() { return s("googleMapsPlaceId"); }

    public int getHasQRCode() { return i("hasQrCode"); }

    public String getThumbnail() { return s("thumbnail"); }

    /**
     * A missing or non-numeric coordinate reads as 0 rather than NaN, because d passes 0 as the
     * fallback.
     */
    public double getLatitude() { return d("latitude"); }

    public double getLongitude() { return d("longitude"); }

    public List<String> getPhones() { return strings("phones"); }

    public List<String> getEmails() { return strings("emails"); }

    /**
     * Links come from the "urls" key, and each element must be a JSON object. Url.getUrlsByType
     * can then filter the result by type.
     */
    public List<Url> getAdditionalUrls() { return list("urls", v -> new Url((JSONObject) v)); }

    public List<SightImage> getImageGallery() { return list("images", v -> new SightImage((JSONObject) v)); }

    /** The category group (100, 200, 300 or 400) first, then the category ids. */
    public List<Integer> getCategories() { return ints("categories"); }
}
