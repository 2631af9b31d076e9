/*
 * Mutable holder for one content row in one language, filled only through its setters. Its id and
 * lang together are what ContentDAO.selectByPriKey looks it up by. The int fields are 0 and the
 * strings null until set. PageFactory switches on type to choose the page: 2 builds a list page,
 * 22 a dynamic list page, and any other value a plain content page.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/** A content row: a page (or list item template) in one language; categoryId, cityId and defaultOrdering drive the list filters. */
public class Content {
    /**
     * Being primitives, these have no absent value, so an id that was never set reads as 0.
     */
    private int id, projectId, type, nextPage, audioId, categoryId, cityId, defaultOrdering;
    private String lang, title, content_start, content_end, shareLink, shareName;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getLang() { return lang; }
    public void setLang(String lang) { this.lang = lang; }
    public int getProjectId() { return projectId; }
    public void setProjectId(int projectId) { this.projectId = projectId; }
    /**
     * This is the value PageFactory.createPage switches on, so a new page kind needs its own case
     * there.
     */
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent_start() { return content_start; }
    public void setContent_start(String content_start) { this.content_start = content_start; }
    public String getContent_end() { return content_end; }
    public void setContent_end(String content_end) { this.content_end = content_end; }
    public int getNextPage() { return nextPage; }
    public void setNextPage(int nextPage) { this.nextPage = nextPage; }
    public int getAudioId() { return audioId; }
    public void setAudioId(int audioId) { this.audioId = audioId; }
    public String getShareLink() { return shareLink; }
    public void setShareLink(String shareLink) { this.shareLink = shareLink; }
    public String getShareName() { return shareName; }
    public void setShareName(String shareName) { this.shareName = shareName; }
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public int getCityId() { return cityId; }
    public void setCityId(int cityId) { this.cityId = cityId; }
    public int getDefaultOrdering() { return defaultOrdering; }
    public void setDefaultOrdering(int defaultOrdering) { this.defaultOrdering = defaultOrdering; }
}
