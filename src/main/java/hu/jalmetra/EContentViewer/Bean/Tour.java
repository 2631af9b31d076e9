/*
 * Reads a tour and its stops from the tour's JSON row. The update flag is the only value written
 * back, and it goes into the same JSON object that getJson returns, so a caller that stores that
 * object keeps the flag.
 */
package hu.jalmetra.EContentViewer.Bean;

import org.json.JSONObject;

import java.util.Date;
import java.util.List;

public class Tour extends JsonBean {

    public Tour(JSONObject json) {
        super(json);
    }

    public int getId() { return i("id"); }

    public String getName() { return s("name"); }

    /** The tour category id, as text. */
    public String getCategory() { return s("category"); }

    public String getCity() { return s("city"); }

    public String getAddress() { return s("address"); }

    public List<String> getPhones() { return strings("phones"); }

    public List<String> getEmails() { return strings("emails"); }

    public String getLength() { return s("length"); }

    public String getPeriod() { return s("period"); }

    public String getShortDescription() { return s("shortDescription"); }

    public String getDescription() { return s("description"); }

    /** 0 stop list, 1 schematic map, 2 GPX map. */
    public int getMapType() { return i("mapType"); }

    public int getGameId() { return i("gameId"); }

    public String getZipFile() { return s("zipFile"); }

    /** In bytes. */
    public long getZipFileSize() { return json.optLong("zipFileSize"); }

    /**
     * Parsed in the device's default time zone. A missing or malformed value gives the epoch,
     * which compares earlier than any real timestamp.
     */
    public Date getUpdatedAtDate() { return date("updatedAt"); }

    /**
     * setHasUpdate stores the flag as 1 or 0. Any non-zero number counts as true, and a missing
     * key counts as false.
     */
    public boolean hasUpdate() { return i("hasUpdate") != 0; }

    public void setHasUpdate(boolean hasUpdate) { put("hasUpdate", hasUpdate ? 1 : 0); }

    public List<ImageGallery> getImageGalleries() { return list("imageGalleries", v -> new ImageGallery((JSONObject) v)); }

    /**
     * Stops keep the order of the "items" array; they are not sorted by their position value.
     */
    public List<TourItem> getItems() { return list("items", v -> new TourItem((JSONObject) v)); }
}
