/*
 * Renders an event list in three steps. It selects the event instances in a time window, looks up
 * each one's event and address params, and fills an item template for each, framed by the content
 * row's start and end HTML. The template comes from the project's event list item page, with a
 * built-in title-and-date fallback. A device-ready script then makes each tagged item open its
 * instance. selectInstances is shared with CPCalendar, which marks its days from the same query.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Enums.PagePartName;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.NativeEventDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A list of event instances ordered by start, each from the project's event list item template.
 * List type 6 shows the instances of one day; the others the instances from now on, type 3 with
 * the calling content's id on the items.
 */
public class CPEventList extends ContentPage {
    /**
     * This is the number of milliseconds in 24 hours, used to close a one-day window at its last
     * millisecond.
     */
    public static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final int listType;
    /**
     * Written into each item's content_id attribute; it equals the page id unless the contentId
     * constructor gives another.
     */
    private int itemContentId;
    /**
     * This field is 0 unless the long constructor sets it.
     */
    private long day;

    public CPEventList(int pageId, String lang, int listType) {
        super(pageId, lang);
        this.listType = listType;
        itemContentId = pageId;
    }

    public CPEventList(int pageId, String lang, int listType, int contentId) {
        this(pageId, lang, listType);
        itemContentId = contentId;
    }

    /**
     * This overload differs from the contentId one only by long versus int, so the day must be
     * passed as a long or the contentId constructor is chosen.
     */
    public CPEventList(int pageId, String lang, int listType, long day) {
        this(pageId, lang, listType);
        this.day = day;
    }

    /** Instances starting or running in [from, to], ordered by start. */
    static List<EventInstance> selectInstances(PageBase page, long from, long to) {
        List<EventInstance> list = new ArrayList<>();
        EventInstanceDAO dao = EventInstanceDAO.getInstance(page.context);
        // Only the window and the page's language are passed as filters. Ids whose instance does
        // not load are dropped.
        for (Integer instId : NativeEventDAO.getInstance(page.context).selectEventsByParams(null, null, from, to, null, page.lang)) {
            EventInstance ei = dao.getEventInstanceById(instId);
            if (ei != null) {
                list.add(ei);
            }
        }
        // Sorting here puts the result in start order whatever order the DAO returned, and equal
        // starts keep that order because the sort is stable.
        list.sort((a, b) -> Long.compare(a.getStart(), b.getStart()));
        return list;
    }

    @Override
    protected void renderBody() {
        Content c = getContent();
        if (c == null) {
            return;
        }
        // For type 6, a day at midnight gives the window [day, day + 86,399,999]. The other types
        // run from now with no upper bound.
        long from = listType == 6 ? day : System.currentTimeMillis();
        long to = listType == 6 ? day + DAY_MS - 1 : Long.MAX_VALUE;
        Project p = ProjectDAO.getInstance(context).selectByPriKey(c.getProjectId(), lang);
        // A missing project or template row falls back to the built-in template below.
        Content item = p == null ? null : new CPEventListItem(p.getEvent_list_item_page(), lang).getContent();
        String template = item == null ? "<li><!-- PH_TITLE_PH --> <!-- PH_DATE_PH --></li>" : html(item.getContent_start());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        StringBuilder sb = new StringBuilder(html(c.getContent_start()));
        for (EventInstance ei : selectInstances(this, from, to)) {
            // A non-numeric event id throws NumberFormatException, and an unknown event skips the
            // item.
            Event e = EventDAO.getInstance(context).selectByPriKey(Integer.parseInt(ei.getEventId()), lang);
            if (e != null) {
                EventParams ep = EventParamsDAO.getInstance(context).selectByEventId(e.getEventId());
                // Every literal "<li>" in the template gets the instance id and itemContentId. An
                // opening tag that already has attributes is not matched, so the click script
                // below does not reach it. The event_id attribute carries the instance id, which
                // navigateEventContent receives.
                sb.append(template.replace("<li>", String.format(Locale.US, "<li event_id='%d' content_id='%d'>", ei.getEventInstanceId(), itemContentId))
                        .replace("<!-- PH_TITLE_PH -->", TextUtils.htmlEncode(html(e.getTitle())))
                        .replace("<!-- PH_LOCATION_PH -->", TextUtils.htmlEncode(html(e.getLocation())))
                        .replace("<!-- PH_ADDRESS_PH -->", ep == null ? "" : TextUtils.htmlEncode(ep.getCity() + ", " + ep.getAddress()))
                        .replace("<!-- PH_DATE_PH -->", f.format(new Date(ei.getStart())) + " - " + f.format(new Date(ei.getEnd()))));
            }
        }
        // The end HTML closes the body after the last item.
        setContentPart(PagePartName.ptnBody, sb.append(html(c.getContent_end())).toString());
    }

    @Override
    protected void renderDeviceReadyScript() {
        super.renderDeviceReadyScript();
        // The binding runs once at device ready, so it reaches only the items present in the
        // rendered body.
        setContentPart(PagePartName.ptnDeviceReadyScript,
                "$('li[event_id]').click(function(){navigateEventContent($(this).attr('event_id'));});");
    }
}
