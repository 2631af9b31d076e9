/*
 * Holds one event's details as plain fields with getters and setters. It has no JSONObject
 * constructor, so storeTables fills it by matching row keys to setters; for example, the key
 * facebook_event_url reaches setFacebookEventUrl. The list setters copy the list they are given
 * into a new ArrayList, so later changes to the caller's list don't show here. The getters hand
 * out the stored lists themselves.
 */
package hu.jalmetra.EContentViewer.Bean;

import java.util.ArrayList;
import java.util.List;

/** The details of an event (place, contacts, links, parent event). params is JSON object text with at least "title". */
public class EventParams {
    /**
     * These stay 0 when a row lacks the key or holds null, because storeTables skips those
     * setters.
     */
    private int eventId, parentId;
    private String params, thumbnail, city, locationName, address, longDescription, homepageUrl,
            facebookUrl, facebookEventUrl, instagramUrl, ticketUrl;
    /**
     * The lists start empty, and the setters throw on a null list because new ArrayList<>(null)
     * throws, so the getters never return null.
     */
    private ArrayList<String> phones = new ArrayList<>(), emails = new ArrayList<>(), youtubeUrls = new ArrayList<>();

    public int getEventId() { return eventId; }
    public void setEventId(int eventId) { this.eventId = eventId; }
    public int getParentId() { return parentId; }
    public void setParentId(int parentId) { this.parentId = parentId; }
    public String getParams() { return params; }
    /**
     * If a row holds params as a nested object, storeTables' value() passes its toString(), so the
     * field holds JSON text either way.
     */
    public void setParams(String params) { this.params = params; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getLocationName() { return locationName; }
    public void setLocationName(String locationName) { this.locationName = locationName; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getLongDescription() { return longDescription; }
    public void setLongDescription(String longDescription) { this.longDescription = longDescription; }
    public String getHomepageUrl() { return homepageUrl; }
    public void setHomepageUrl(String homepageUrl) { this.homepageUrl = homepageUrl; }
    public String getFacebookUrl() { return facebookUrl; }
    public void setFacebookUrl(String facebookUrl) { this.facebookUrl = facebookUrl; }
    public String getFacebookEventUrl() { return facebookEventUrl; }
    public void setFacebookEventUrl(String facebookEventUrl) { this.facebookEventUrl = facebookEventUrl; }
    public String getInstagramUrl() { return instagramUrl; }
    public void setInstagramUrl(String instagramUrl) { this.instagramUrl = instagramUrl; }
    public String getTicketUrl() { return ticketUrl; }
    public void setTicketUrl(String ticketUrl) { this.ticketUrl = ticketUrl; }
    public ArrayList<String> getPhones() { return phones; }
    /**
     * Holds whatever elements value() produced from the JSON array, copied as given.
     */
    public void setPhones(List<String> phones) { this.phones = new ArrayList<>(phones); }
    public ArrayList<String> getEmails() { return emails; }
    public void setEmails(List<String> emails) { this.emails = new ArrayList<>(emails); }
    public ArrayList<String> getYoutubeUrls() { return youtubeUrls; }
    public void setYoutubeUrls(List<String> youtubeUrls) { this.youtubeUrls = new ArrayList<>(youtubeUrls); }
}
