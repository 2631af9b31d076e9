/*
 * A plain bean for one RSS feed: its id, title and url, with plain get/set pairs and no checks.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/** An RSS feed of the project. */
public class RSSFeed {
    private int id;
    private String title, url;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
