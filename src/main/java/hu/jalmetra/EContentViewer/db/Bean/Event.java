/*
 * Mutable holder for one event in one language, filled through setters, with no constructor logic.
 * Its numbers stay 0, its flags false and its strings null until set.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import android.graphics.Bitmap;

/** An event in one language; its dates are in its EventInstances. */
public class Event {
    private int eventId;
    private String lang, title, description, location;
    /**
     * Coordinates are primitive doubles, so an event whose position was never set reads as 0.0,
     * 0.0.
     */
    private double latitude, longitude;
    private boolean highlighted, contest;
    /**
     * Unlike the other fields, this keeps a decoded Bitmap in memory for as long as the Event
     * object is referenced. It stays null until set.
     */
    private Bitmap highlightImage;

    public int getEventId() { return eventId; }
    public void setEventId(int eventId) { this.eventId = eventId; }
    public String getLang() { return lang; }
    public void setLang(String lang) { this.lang = lang; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public boolean isHighlighted() { return highlighted; }
    public void setHighlighted(boolean highlighted) { this.highlighted = highlighted; }
    public boolean isContest() { return contest; }
    public void setContest(boolean contest) { this.contest = contest; }
    public Bitmap getHighlightImage() { return highlightImage; }
    public void setHighlightImage(Bitmap highlightImage) { this.highlightImage = highlightImage; }
}
