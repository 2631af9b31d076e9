package hu.jalmetra.EContentViewer.Bean;

/** Links an event to one of its categories (the event search filters by these). */
public class NativeEvent {
    private int eventId, categoryId;

    public int getEventId() { return eventId; }
    public void setEventId(int eventId) { this.eventId = eventId; }
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
}
