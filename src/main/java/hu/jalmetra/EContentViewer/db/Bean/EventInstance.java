package hu.jalmetra.EContentViewer.db.Bean;

import java.util.Date;

/** One occurrence of an event; start and end in ms. The event id is kept as a String, as callers parse it. */
public class EventInstance {
    private int eventInstanceId;
    private String eventId;
    private long start, end;
    private boolean allDay;

    public int getEventInstanceId() { return eventInstanceId; }
    public void setEventInstanceId(int eventInstanceId) { this.eventInstanceId = eventInstanceId; }
    public String getEventId() { return eventId; }
    public void setEventId(int eventId) { this.eventId = String.valueOf(eventId); }
    public long getStart() { return start; }
    public void setStart(Date start) { this.start = start.getTime(); }
    public long getEnd() { return end; }
    public void setEnd(Date end) { this.end = end.getTime(); }
    public boolean getAllDay() { return allDay; }
    public void setAllDay(boolean allDay) { this.allDay = allDay; }
}
