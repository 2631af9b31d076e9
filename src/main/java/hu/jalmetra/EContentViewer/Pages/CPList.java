package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums.PagePartName;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;

/** A list page: the start HTML, the start HTML of each child content, then the end HTML. */
public class CPList extends ContentPage {
    public CPList(int contentId, String lang) {
        super(contentId, lang);
    }

    @Override
    protected void renderBody() {
        Content c = getContent();
        if (c == null) {
            return;
        }
        StringBuilder sb = new StringBuilder(html(c.getContent_start()));
        for (Content child : ContentToContentDAO.getInstance(context).getChildren(c.getId(), lang)) {
            sb.append(html(child.getContent_start()));
        }
        setContentPart(PagePartName.ptnBody, sb.append(html(c.getContent_end())).toString());
    }
}
