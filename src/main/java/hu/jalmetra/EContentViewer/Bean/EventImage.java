package hu.jalmetra.EContentViewer.Bean;

/** An image of an event; path is a file path or an http(s) URL. */
public class EventImage {
    private int id, eventId;
    private String path;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getEventId() { return eventId; }
    public void setEventId(int eventId) { this.eventId = eventId; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
}
