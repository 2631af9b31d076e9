/*
 * A plain bean for one locally stored project in one language: its id, framework and version
 * numbers, and the ids of the pages it opens for start, events, calendar and event lists.
 * Conn.checkProjectsUpdate sends getVersion to the server as the local version, and sends 0 when
 * no row is found.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/** A downloaded project in one language, with its version and the ids of its main pages. */
public class Project {
    /**
     * The underscore names still fit BaseDAO's mapping, which drops underscores and ignores case,
     * so a start_page column reaches setStart_page.
     */
    private int id, framework, version, start_page, event_page, calendar_page, event_list_page, event_list_item_page;
    private String lang;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getLang() { return lang; }
    public void setLang(String lang) { this.lang = lang; }
    public int getFramework() { return framework; }
    public void setFramework(int framework) { this.framework = framework; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public int getStart_page() { return start_page; }
    public void setStart_page(int start_page) { this.start_page = start_page; }
    public int getEvent_page() { return event_page; }
    public void setEvent_page(int event_page) { this.event_page = event_page; }
    public int getCalendar_page() { return calendar_page; }
    public void setCalendar_page(int calendar_page) { this.calendar_page = calendar_page; }
    public int getEvent_list_page() { return event_list_page; }
    public void setEvent_list_page(int event_list_page) { this.event_list_page = event_list_page; }
    public int getEvent_list_item_page() { return event_list_item_page; }
    public void setEvent_list_item_page(int event_list_item_page) { this.event_list_item_page = event_list_item_page; }
}
