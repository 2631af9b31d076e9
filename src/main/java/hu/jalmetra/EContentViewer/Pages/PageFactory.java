package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums.PageType;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

/** Builds the page for a content row by its type, through the content screen's page hooks. */
public class PageFactory {
    private static PageFactory instance;
    private ContentViewActivity hooks;

    public static synchronized PageFactory getInstance() {
        if (instance == null) {
            instance = new PageFactory();
        }
        return instance;
    }

    /** The content screen that is building its page. */
    public void setHooks(ContentViewActivity hooks) {
        this.hooks = hooks;
    }

    /**
     * Content and project-list pages: type 2 a list, 22 a dynamic list, any other type a plain
     * content page, each as the screen's hook builds it. Favourite and last-seen pages are the app's own.
     */
    public PageBase createPage(PageType type, int contentId, String lang)
            throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        if (type == PageType.ptFavourite || type == PageType.ptLastSeen) {
            throw new Exceptions.PageTypeNotSupportedException("page type " + type);
        }
        Content content = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(contentId, lang);
        if (content == null) {
            throw new Exceptions.ContentTypeNotSupportedException("no content " + contentId + " (" + lang + ")");
        }
        switch (content.getType()) {
            case 2:
                return hooks.loadListPage();
            case 22:
                return hooks.loadDynamicListPage();
            default:
                return hooks.loadContentPage();
        }
    }
}
