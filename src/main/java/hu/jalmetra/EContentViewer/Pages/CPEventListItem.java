package hu.jalmetra.EContentViewer.Pages;

/** The template of one event list item (the project's event_list_item_page). */
public class CPEventListItem extends CPListItem {
    public CPEventListItem(int contentId, String lang) {
        super(contentId, lang);
    }
}
