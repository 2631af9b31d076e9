/*
 * Builds a list page of event instances. The four-argument constructor loads each instance by id
 * and picks where row markup comes from. renderBody turns each instance into a row through
 * buildListItem and wraps the rows in the page's start and end markup. renderDeviceReadyScript
 * adds click handlers that read back the row attributes buildListItem writes. The same test on
 * mEventListItemPage decides both the row template and which plugin call a row click makes. The
 * ordering value selects which sort button is marked active.
 */
package hu.jalmetra.aranyhomok.Pages;

import android.location.Location;
import android.text.TextUtils;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPEventListItem;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.db.DAO.MyContentToContentDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class CPNativeEventList extends CPList {

    /**
     * Sent as the list type to MyPlugin.addremoveMyEvent for lists built from an id list;
     * otherwise the default -1 is sent.
     */
    private static final int FILTERED_EVENTS = 123;

    /**
     * Written into each row's content_id attribute and passed to addremoveMyEvent; it stays 0
     * unless the id-list constructor sets it.
     */
    protected int mContentId = 0;
    /**
     * When set with a non-zero id, its content supplies the row template and row clicks go to
     * navigateEventContent.
     */
    protected ContentPage mEventListItemPage= null;
    protected long mActiveDay = 0;

    protected int mListType = -1;

    //#region queries

    private ArrayList<EventInstance> events;
    private SimpleDateFormat sdf;
    private SimpleDateFormat sdfWithHour;
    private Location location;
    private String lang;
    private int ordering;

    /**
     * This form leaves the list empty, the formatters unset and ordering at 0; renderBody then
     * only calls buildListItem(null), which returns before any formatter is used.
     */
    public CPNativeEventList(int content_id, String lang) {
        super(content_id, lang);
        this.lang = lang;
        this.events = new ArrayList<>();
    }

    public CPNativeEventList(int content_id, String lang, ArrayList<Integer> event_instance_ids, int ordering) {
        super(content_id, lang);
        this.lang = lang;
        this.ordering = ordering;
        // The project of this page's content decides whether a dedicated row-template page exists.
        Project project = ProjectDAO.getInstance(getContext()).selectByPriKey(getContent().getProjectId(),lang);
            this.events = new ArrayList<>();

            for (Integer event_instance_id : event_instance_ids) {
                // An id with no matching instance adds a null entry, which buildListItem renders
                // as an empty string.
                events.add(EventInstanceDAO.getInstance(context).getEventInstanceById(event_instance_id));
            }
            mListType = FILTERED_EVENTS;
            if (project.getEvent_list_item_page() != 0) {
                mEventListItemPage = new CPEventListItem(project.getEvent_list_item_page(), this.lang);
            }
            // Rows of a filtered list report this content id rather than the id the page was built
            // with.
            mContentId = MyApplicationContext.getEsemenyekDinamikusListalap(lang);

        sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdfWithHour = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    /**
     * Only whether this is null matters: buildListItem measures the distance from
     * MyLocation.myLocation, not from this value.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    //#endregion

    //#region buildListItem

    protected String buildListItem(EventInstance eventInstance) {
        //item
        String item = "";

        if (eventInstance == null) {
            return item;
        }

        // Title, location and coordinates come from the event, and city and address from its
        // parameters; both lookups use the instance's event id string parsed as int.
        Event event = EventDAO.getInstance(context).selectByPriKey(Integer.parseInt(eventInstance.getEventId()),lang);
        EventParams eventParams = EventParamsDAO.getInstance(context).selectByEventId(Integer.parseInt(eventInstance.getEventId()));


        // Without a template page, the row markup is the content found by next page id of
        // mContentId. If neither source yields markup, item stays empty and every replace below
        // does nothing.
        if (mEventListItemPage == null || mEventListItemPage.getId() == 0) {
            Content subContent = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectContentByNextPageId(mContentId,lang);
            if (subContent != null) {
                item = subContent.getContent_start();
            }
        }
        else {
            item = mEventListItemPage.getContent().getContent_start();
        }

        // Tags every '<li>' in the template with the instance id as event_id and mContentId as
        // content_id; the click script reads these attributes back.
        item = item.replace("<li>",String.format( "<li event_id='%d' content_id='%d'>", eventInstance.getEventInstanceId(),mContentId));
        item = item.replace("<!-- PH_TITLE_PH -->", TextUtils.htmlEncode(event.getTitle()));
        item = item.replace("<!-- PH_LOCATION_PH -->", TextUtils.htmlEncode(event.getLocation()));
        item = item.replace("<!-- PH_ADDRESS_PH -->",TextUtils.htmlEncode(eventParams.getCity()+", "+eventParams.getAddress()));

        Date dateFrom = new Date(eventInstance.getStart());
        Date dateTo = new Date(eventInstance.getEnd());

        Calendar calFrom  = Calendar.getInstance();
        Calendar calTo = Calendar.getInstance();

        calFrom.setTime(dateFrom);
        calTo.setTime(dateTo);
        boolean sameDay = calFrom.get(Calendar.YEAR) == calTo.get(Calendar.YEAR) &&
                calFrom.get(Calendar.MONTH) == calTo.get(Calendar.MONTH) &&
                calFrom.get(Calendar.DAY_OF_MONTH) == calTo.get(Calendar.DAY_OF_MONTH);


        String strDateText = "";

        // A same-day row with a time shows the start date, '18:00 - 20:00'. If end equals start,
        // the end is dropped, leaving '18:00 - '. A 00:00 start shows just the date.
        if (sameDay) {
            StringTokenizer stEnd = new StringTokenizer(sdfWithHour.format(dateTo)," ");
            stEnd.nextToken();
            String endTime = stEnd.nextToken();

            StringTokenizer stStart = new StringTokenizer(sdfWithHour.format(dateFrom)," ");
            stStart.nextToken();
            String startTime = stStart.nextToken();

            if (!startTime.equals("00:00")) {
                strDateText = sdfWithHour.format(dateFrom) + ((endTime.length() > 0 ? ((" - " + (endTime.equals(startTime) ? "" : endTime))) : ""));
            }
            else {
                strDateText = sdfWithHour.format(dateFrom).replace(" 00:00","");
            }
        }
        else {
            // A multi-day row shows only the two dates joined by ' - ', without times.
            strDateText = sdf.format(dateFrom) + " - " + sdf.format(dateTo);
        }

        // An instance whose event id is the string '0' keeps the date placeholder untouched.
        if (!eventInstance.getEventId().equals("0")) {
            item = item.replace("<!-- PH_DATE_PH -->", strDateText);
        }

        if (location != null) {
            Location eventLocation = new Location("");
            eventLocation.setLatitude(event.getLatitude());
            eventLocation.setLongitude(event.getLongitude());

            // distanceTo gives metres. 1534 m becomes '1.5 km', with the decimal mark of the
            // default locale, and 850.7 m is truncated to '850 m'.
            float distance = MyLocation.myLocation.distanceTo(eventLocation);
            float dist_km = distance / 1000;
            if (dist_km >= 1) {
                item = item.replace("@DISTANCE@", String.format("%.1f",dist_km) +" km");
            }
            else {
                item = item.replace("@DISTANCE@", (int)distance +" m");
            }

            // Renaming the class from distance_hide to distance shows the distance element only
            // when a location was set.
            item = item.replace("distance_hide", "distance");
        }
        return item;
    }

    //#endregion


    @Override
    protected void renderBody() {
        String orig_body = getContent().getContent_start();

        if (orig_body != null) {

            // The default ordering id and the list of ordering ids are both looked up for the
            // dynamic list content in the current language.
            int alap_rendezes = MyApplicationContext.getEsemenyekAlapRendezes(lang);
            ArrayList<Integer> orderingIds = MyContentToContentDAO.getInstance(ApplicationContext.getAppContext()).selectOrderingIds(MyApplicationContext.getEsemenyekDinamikusListalap(lang),lang);
            // the first ordering that is not the default one is the alphabetical ordering
            int abcRendezes = -3;
            // Scanning stops at the first id that differs from the default. If every id equals the
            // default or the list is empty, -3 remains, so the alphabetical button is then marked
            // only for ordering -3.
            for (int x = 0; x < orderingIds.size(); x++){
                if ( orderingIds.get(x) != alap_rendezes) {
                    abcRendezes = orderingIds.get(x);
                    break;
                }
            }

            // At most one button class gets the _aktiv suffix by text replacement, checked in this
            // order. 9999 and the two activity constants all mark the nearest button, and any
            // other ordering leaves every button inactive.
            if (ordering == abcRendezes) {
                orig_body = orig_body.replace("abc-sorrend-gomb","abc-sorrend-gomb_aktiv");
            }
            else if (ordering == alap_rendezes) {
                orig_body = orig_body.replace("varosok-gomb","varosok-gomb_aktiv");
            }
            else if (ordering == 9999 || ordering == MyContentViewActivity.ORDERING_TO_POSITION || ordering == MyContentViewActivity.ORDERING_TO_PLACE) {
                orig_body = orig_body.replace("legkozelebb-gomb","legkozelebb-gomb_aktiv");
            }
        }
        else {
            orig_body = "";
        }

        String items = "";

        // An empty list still calls buildListItem with null, which returns an empty string, so the
        // body is just the start and end markup.
        if (events.isEmpty()) {
            items += buildListItem(null);
        }
        else {

            for (EventInstance eventInstance : events) {
                items += buildListItem(eventInstance);
            }
        }
        orig_body = orig_body.concat(items).concat(getContent().getContent_end());

        setContentPart(Enums.PagePartName.ptnBody, orig_body);
    }

    @Override
    protected void renderDeviceReadyScript() {
        super.renderDeviceReadyScript();

        StringBuilder sb = new StringBuilder();

        // Clicking an .off or .on element calls addremoveMyEvent with the row's event_id and then
        // swaps the class; returning false stops the click from also reaching the row handler
        // below.
        sb.append("$('.off,.on').click(function() {");
        sb.append(String.format("   MyPlugin.addremoveMyEvent(%d, $(this).closest('li').attr('event_id'), %d);",
                                        mContentId,
                                        mListType));


        sb.append("   if ($(this).hasClass('off')) {");
        sb.append("     $(this).removeClass('off').addClass('on');");
        sb.append("   }");
        sb.append("   else if ($(this).hasClass('on')) {");
        sb.append("     $(this).removeClass('on').addClass('off');");
        sb.append("   }");
        sb.append("   return false;");
        sb.append("});");

        // Mirrors the template choice in buildListItem: rows built from next-page content link by
        // content_id, and rows built from the template page navigate by event_id.
        if (mEventListItemPage == null || mEventListItemPage.getId() == 0) {
            sb.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
        }
        else {
            sb.append("$('li').click(function(){MyPlugin.navigateEventContent($(this).closest('li').attr('event_id'));});");
        }

        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());
    }


}
