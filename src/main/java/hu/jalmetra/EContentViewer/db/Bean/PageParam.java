/*
 * A key/value pair tied to a content page by contentId; under BaseDAO's name rule a content_id
 * column reaches setContentId.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/** A key/value parameter of one content page. */
public class PageParam {
    private int contentId;
    private String key, value;

    public int getContentId() { return contentId; }
    public void setContentId(int contentId) { this.contentId = contentId; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
