package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums.PagePartName;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

/**
 * A page built on one Content row: its start and end HTML make the body. The row may be missing
 * (pages that get a sight or tour id swap in their template with setContent).
 */
public class ContentPage extends PageBase {
    private Content content;

    public ContentPage(int contentId, String lang) {
        super(contentId, lang);
        content = ContentDAO.getInstance(context).selectByPriKey(contentId, lang);
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    /** Template resources live under the project's directory. */
    @Override
    public String getBaseUrl() {
        return content == null ? super.getBaseUrl()
                : "file://" + ApplicationContext.getAppPath() + "/" + content.getProjectId() + "/";
    }

    @Override
    protected void renderBody() {
        if (content != null) {
            setContentPart(PagePartName.ptnBody, html(content.getContent_start()) + html(content.getContent_end()));
        }
    }

    static String html(String s) {
        return s == null ? "" : s;
    }
}
