/*
 * Builds one event instance's page. It loads the instance by id, then the instance's event in the
 * page language, and fills the content row's template with the event's title, location, start, end
 * and description. With the two-argument constructor the instance id stays 0.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Enums.PagePartName;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The page of one event instance: the event template with its placeholders filled. */
public class CPEvent extends ContentPage {
    protected int eventInstanceId;

    public CPEvent(int pageId, String lang) {
        super(pageId, lang);
    }

    public CPEvent(int eventInstanceId, int pageId, String lang) {
        this(pageId, lang);
        this.eventInstanceId = eventInstanceId;
    }

    /** Fills the template (start and end HTML); "" when the instance or its event is unknown. */
    protected String buildEventHtml(String currentBody) {
        EventInstance ei = EventInstanceDAO.getInstance(context).getEventInstanceById(eventInstanceId);
        // The event id is stored on the instance as text, and a non-numeric value throws
        // NumberFormatException here.
        Event e = ei == null ? null : EventDAO.getInstance(context).selectByPriKey(Integer.parseInt(ei.getEventId()), lang);
        if (e == null) {
            // When either lookup fails the whole body becomes empty, including the template's
            // static parts.
            return "";
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // Title and location are HTML-escaped, while the description is inserted as HTML. Times
        // use the "yyyy-MM-dd HH:mm" pattern in the device's time zone.
        return currentBody.replace("<!-- PH_TITLE_PH -->", TextUtils.htmlEncode(html(e.getTitle())))
                .replace("<!-- PH_LOCATION_PH -->", TextUtils.htmlEncode(html(e.getLocation())))
                .replace("<!-- PH_EVENT_START_PH -->", "<div class=\"begin\">" + f.format(new Date(ei.getStart())) + "</div>")
                .replace("<!-- PH_EVENT_END_PH -->", "<div class=\"end\">" + f.format(new Date(ei.getEnd())) + "</div>")
                .replace("<!-- PH_DESCRIPTION_PH -->", html(e.getDescription()));
    }

    @Override
    protected void renderBody() {
        Content c = getContent();
        // Without a content row the body part is left unset.
        if (c != null) {
            setContentPart(PagePartName.ptnBody, buildEventHtml(html(c.getContent_start()) + html(c.getContent_end())));
        }
    }
}
