/*
 * Holds one calendar event's name, address, start, end and all-day flag through plain getters and
 * setters; nothing checks that from comes before to.
 */
package hu.jalmetra.aranyhomok.db.Bean;

/** An event as it goes into the device calendar; from/to in ms. */
public class MyEvent {
    private String name, address;
    /**
     * Both are 0 until set.
     */
    private long from, to;
    private boolean allDay;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public long getFrom() { return from; }
    public void setFrom(long from) { this.from = from; }
    public long getTo() { return to; }
    public void setTo(long to) { this.to = to; }
    public boolean isAllDay() { return allDay; }
    public void setAllDay(boolean allDay) { this.allDay = allDay; }
}
