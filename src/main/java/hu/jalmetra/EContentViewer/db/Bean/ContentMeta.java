/*
 * Key/value holder for one meta entry. Its contentId and lang match a Content row's id and lang,
 * and all fields stay null or 0 until set.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/** A meta value (e.g. "title") of a content in one language. */
public class ContentMeta {
    private int contentId;
    private String lang, key, value;

    public int getContentId() { return contentId; }
    public void setContentId(int contentId) { this.contentId = contentId; }
    public String getLang() { return lang; }
    public void setLang(String lang) { this.lang = lang; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
