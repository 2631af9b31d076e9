/*
 * Renders the detail page for one event occurrence. The constructor loads the event instance by
 * id, then its event in the given language, and publishes that event through
 * MyApplicationContext.setSelectedEvent. buildEventHtml then takes the page template as
 * currentBody. It replaces each HTML-comment placeholder with encoded event data, date blocks,
 * contact lists and link buttons, loading parameters, categories, images, parent and child records
 * from their DAOs along the way. The instance and event fields are the state both steps share. If
 * no instance is found, the rendered body is an empty string.
 */
package hu.jalmetra.aranyhomok.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Pages.CPEvent;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.aranyhomok.MyApplicationContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class CPNativeEvent extends CPEvent {
    /**
     * Looked up only when the instance exists and stays null otherwise; that null is still passed
     * to setSelectedEvent.
     */
    private Event event;
    private EventInstance eventInstance;
    private SimpleDateFormat sdf;
    private SimpleDateFormat sdfWithHour;
    private SimpleDateFormat sdfTime;

    public CPNativeEvent(int event_instance_id, int mContentId, String lang) {
        super(mContentId, lang);

        // The instance is the dated occurrence. It holds its event id as a string, so the id is
        // parsed to int before the event lookup.
        eventInstance = EventInstanceDAO.getInstance(context).getEventInstanceById(event_instance_id);
        if (eventInstance != null) {
            event = EventDAO.getInstance(context).selectByPriKey(Integer.parseInt(eventInstance.getEventId()),lang);
        }
        // Runs whether or not the lookups succeeded, so the shared selected event becomes null
        // when the instance id is unknown.
        MyApplicationContext.setSelectedEvent(event);
        // sdf gives the date-only text for the date blocks; sdfWithHour gives date plus 24-hour
        // time, whose time half buildEventHtml extracts.
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdfWithHour = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdfTime = new SimpleDateFormat("hh:mm");
    }

    //#region buildEventHtml

    @Override
    protected String buildEventHtml(String currentBody) {
        // Stays empty when no instance was found, so the caller gets an empty string rather than
        // the unfilled template.
        String ret = "";
        if (eventInstance != null) {
            EventParams eventParams = EventParamsDAO.getInstance(context).selectByEventId(event.getEventId());

            // Start and end are passed straight to the Date constructor, so they are epoch
            // milliseconds; both feed the same-day test and the time strings below.
            Date dateFrom = new Date(eventInstance.getStart());
            Date dateTo = new Date(eventInstance.getEnd());


            Calendar calFrom  = Calendar.getInstance();
            Calendar calTo = Calendar.getInstance();

            calFrom.setTime(dateFrom);
            calTo.setTime(dateTo);

            // Compares calendar fields in the default time zone, so an event from 23:00 to 01:00
            // the next day counts as two days even though it lasts two hours.
            boolean sameDay = calFrom.get(Calendar.YEAR) == calTo.get(Calendar.YEAR) &&
                    calFrom.get(Calendar.MONTH) == calTo.get(Calendar.MONTH) &&
                    calFrom.get(Calendar.DAY_OF_MONTH) == calTo.get(Calendar.DAY_OF_MONTH);


            // Formatting with the HH:mm pattern and skipping the first space-separated token
            // leaves only the 24-hour time; text shaped like 'yyyy-MM-dd 18:30' yields '18:30'.
            StringTokenizer stEnd = new StringTokenizer(sdfWithHour.format(dateTo)," ");
            stEnd.nextToken();
            String endTime = stEnd.nextToken();

            StringTokenizer stStart = new StringTokenizer(sdfWithHour.format(dateFrom)," ");
            stStart.nextToken();
            String startTime = stStart.nextToken();


            // String.replace swaps every occurrence. A placeholder whose branch below does not run
            // stays in the page as an HTML comment, so nothing shows for it.
            currentBody = currentBody.replace("<!-- PH_TITLE_PH -->", TextUtils.htmlEncode(event.getTitle()));
            // City and location name are joined before encoding and a space is put in front, so
            // city 'A' and location 'B' become ' A, B'.
            currentBody = currentBody.replace("<!-- PH_LOCATION_PH -->", String.format(" %s", TextUtils.htmlEncode(eventParams.getCity() + ", " + eventParams.getLocationName())));
            // Only the first returned category is shown; with none, the category placeholder is
            // left untouched.
            List<EventCategory> categories = EventCategoryDAO.getInstance(getContext()).selectCategoriesToEvent(this.event.getEventId());
            if (categories != null && !categories.isEmpty()) {
                currentBody = currentBody.replace("<!-- PH_CATEGORY_PH -->", TextUtils.htmlEncode(categories.get(0).getName()));
            }

            //#region duration
            if (startTime.equals("00:00")) {
                // A start at exactly 00:00 is treated as date-only, so the start block carries the
                // date and no time div.
                StringBuilder sbStart = new StringBuilder();
                sbStart.append("<div class=\"begin\">");
                sbStart.append("<div>").append(sdf.format(new Date(eventInstance.getStart()))).append("</div>"); //start date
                sbStart.append("</div>");
                currentBody = currentBody.replace("<!-- PH_EVENT_START_PH -->", sbStart.toString());

                // A same-day, date-only event gets an end block with a blank inner div; a
                // multi-day one shows the end date without a time.
                if (sameDay) {
                    currentBody = currentBody.replace("<!-- PH_EVENT_END_PH -->", "<div class=\"end\"><div> </div></div>");
                } else {
                    StringBuilder sbEnd = new StringBuilder();
                    sbEnd.append("<div class=\"end\">");
                    sbEnd.append("<div>").append(sdf.format(new Date(eventInstance.getEnd()))).append("</div>");
                    sbEnd.append("</div>");
                    currentBody = currentBody.replace("<!-- PH_EVENT_END_PH -->", sbEnd.toString());
                }
            }
            else {
                // Any other start time shows date and time in both blocks, even on the same day;
                // the end time comes from the same token split, so a 00:00 end shows '00:00'.
                StringBuilder sbStart = new StringBuilder();
                sbStart.append("<div class=\"begin\">");
                sbStart.append("<div>").append(sdf.format(new Date(eventInstance.getStart()))).append("</div>"); //start date
                sbStart.append("<div class=\"time\">").append(startTime).append("</div>"); //start time
                sbStart.append("</div>");
                currentBody = currentBody.replace("<!-- PH_EVENT_START_PH -->", sbStart.toString());

                StringBuilder sbEnd = new StringBuilder();
                sbEnd.append("<div class=\"end\">");
                sbEnd.append("<div>").append(sdf.format(new Date(eventInstance.getEnd()))).append("</div>");
                sbEnd.append("<div class=\"time\">").append(endTime).append("</div>"); //end time

                sbEnd.append("</div>");
                currentBody = currentBody.replace("<!-- PH_EVENT_END_PH -->", sbEnd.toString());
            }
            //#endregion

            //description
            currentBody = currentBody.replace("<!-- PH_DESCRIPTION_PH -->", eventParams.getLongDescription());

            //#region buttons & address
            //Images
            List<?> images = EventImageDAO.getInstance(getContext()).selectImagesOfEvent(this.event.getEventId());

            // The gallery button calls linkNative('show_gallery') only when at least one image
            // exists; otherwise a link with the disabled class takes its place.
            if (images != null && !images.isEmpty()) {
                currentBody = currentBody.replace("<!-- PH_BUTTONS_IMAGES_PH -->", "<a onClick=\"linkNative('show_gallery')\"><div class=\"icon\"></div><div class=\"label\"></div></a>");
            }
            else {
                currentBody = currentBody.replace("<!-- PH_BUTTONS_IMAGES_PH -->", "<a  class=\"disabled \"href=\"\"><div class=\"icon\"></div><div class=\"label\"></div></a>");
            }
            //Directions
            currentBody = currentBody.replace("<!-- PH_BUTTONS_DIRECTIONS_PH -->", "<div class=\"round directions button\"><a onClick=\"linkNavigation('')\"><div class=\"icon\"></div><div class=\"label\"></div></a></div>");
            // The contact address joins city and street with a space, whereas the location line
            // above uses a comma and the location name.
            currentBody = currentBody.replace("<!-- PH_CONTACT_ADDRESS_PH -->",TextUtils.htmlEncode(eventParams.getCity() +" "+eventParams.getAddress()));
            //#endregion

            //#region contact

            StringBuilder sbPhones = new StringBuilder();
            // Each phone becomes its own list item with a tel: link, and the encoded number serves
            // as both target and visible text; an empty list replaces the placeholder with an
            // empty string.
            List<String> phones = eventParams.getPhones();
            if (!phones.isEmpty()) {
                for (String phone : phones) {
                    sbPhones.append("<li class=\"item phonenumber\">");
                    sbPhones.append("<div class=\"icon\"></div>");
                    sbPhones.append("<div class=\"content\">");
                    sbPhones.append("<a href=\"tel:").append(TextUtils.htmlEncode(phone)).append("\">").append(TextUtils.htmlEncode(phone)).append("</a>");
                    sbPhones.append("</div>");
                    sbPhones.append("</li>");
                }
            }
            currentBody = currentBody.replace("<!-- PH_CONTACT_PHONE_PH -->", sbPhones.toString());

            StringBuilder sbEmail = new StringBuilder();
            // Emails follow the same pattern as phones, with mailto: links; no addresses means the
            // email placeholder is cleared.
            List<String> emails = eventParams.getEmails();
            if (!emails.isEmpty()) {
                for (String email : emails) {
                    sbEmail.append("<li class=\"item email\">");
                    sbEmail.append("<div class=\"icon\"></div>");
                    sbEmail.append("<div class=\"content\">");
                    sbEmail.append("<a href=\"mailto:").append(TextUtils.htmlEncode(email)).append("\">").append(TextUtils.htmlEncode(email)).append("</a>");
                    sbEmail.append("</div>");
                    sbEmail.append("</li>");
                }
            }
            currentBody = currentBody.replace("<!-- PH_CONTACT_EMAIL_PH -->", sbEmail.toString());

            // The web row is written only for a non-empty homepage URL; otherwise its placeholder
            // stays in the page as an HTML comment.
            if (!TextUtils.isEmpty(eventParams.getHomepageUrl())) {
                StringBuilder sbWeb = new StringBuilder();
                sbWeb.append("<li class=\"item web\">");
                sbWeb.append("<div class=\"icon\"></div>");
                sbWeb.append("<div class=\"content\">");
                sbWeb.append("<a href=\"").append(TextUtils.htmlEncode(eventParams.getHomepageUrl())).append("\">").append(TextUtils.htmlEncode(eventParams.getHomepageUrl())).append("</a>");
                sbWeb.append("</div>");
                sbWeb.append("</li>");
                currentBody = currentBody.replace("<!-- PH_CONTACT_WEB_PH -->", sbWeb.toString());
            }
            //#endregion

            //Parent

            if (eventParams.getParentId() == 0) {
                // A parent id of 0 means no parent, and the parent slot is cleared.
                currentBody = currentBody.replace("<!-- PH_PARENT_PH -->", "");
            }
            else {
                // The parent is loaded in the current language; when no row is found, the
                // placeholder is left as is.
                Event parent = EventDAO.getInstance(context).selectByPriKey(eventParams.getParentId(),lang);

                if (parent != null) {
                    currentBody = currentBody.replace("<!-- PH_PARENT_PH -->", TextUtils.htmlEncode(parent.getTitle()));
                }
            }

            //Children
            List<Integer> children = EventInstanceDAO.getInstance(getContext()).selectEventInstancesByParentId(this.event.getEventId());
            // Children are event instances whose parent is this event. When any exist, the slot
            // shows this event's own title rather than anything from the children; an empty result
            // clears the slot.
            if (children.isEmpty()) {
                currentBody = currentBody.replace("<!-- PH_CHILDREN_PH -->", "");
            }
            else {
                currentBody = currentBody.replace("<!-- PH_CHILDREN_PH -->", TextUtils.htmlEncode(this.event.getTitle()));
            }

            //#region Social
            if (!TextUtils.isEmpty(eventParams.getFacebookUrl())) { // "simple white text block facebook"
                // The Facebook, Facebook event and Instagram blocks share one markup shape and
                // differ only in the first class name and the URL; each is added only when its URL
                // is non-empty.
                StringBuilder url = new StringBuilder();
                url.append("<div class=\"facebook simple white text block\">");
                url.append("<a href=\"").append(TextUtils.htmlEncode(eventParams.getFacebookUrl())).append("\">");
                url.append("<div class=\"icon\"></div>");
                url.append("<div class=\"content\"><div class=\"plain text action button\"></div></div>");
                url.append("</a>");
                url.append("</div>");
                currentBody = currentBody.replace("<!-- PH_BLOCK_FACEBOOK_PH -->", url.toString());
            }

            if (!TextUtils.isEmpty(eventParams.getFacebookEventUrl())) { // "simple white text block facebook-event"
                StringBuilder url = new StringBuilder();
                url.append("<div class=\"facebook-event simple white text block\">");
                url.append("<a href=\"").append(TextUtils.htmlEncode(eventParams.getFacebookEventUrl())).append("\">");
                url.append("<div class=\"icon\"></div>");
                url.append("<div class=\"content\"><div class=\"plain text action button\"></div></div>");
                url.append("</a>");
                url.append("</div>");
                currentBody = currentBody.replace("<!-- PH_BLOCK_FACEBOOK-EVENT_PH -->", url.toString());
            }

            if (!TextUtils.isEmpty(eventParams.getInstagramUrl())) { // "simple white text block instagram"
                StringBuilder url = new StringBuilder();
                url.append("<div class=\"instagram simple white text block\">");
                url.append("<a href=\"").append(TextUtils.htmlEncode(eventParams.getInstagramUrl())).append("\">");
                url.append("<div class=\"icon\"></div>");
                url.append("<div class=\"content\"><div class=\"plain text action button\"></div></div>");
                url.append("</a>");
                url.append("</div>");
                currentBody = currentBody.replace("<!-- PH_BLOCK_INSTAGRAM_PH -->", url.toString());
            }
            //#endregion

            //#region youtube
            if (eventParams.getYoutubeUrls() != null && !eventParams.getYoutubeUrls().isEmpty()) { // "simple white text block youtube"
                StringBuilder url = new StringBuilder();
                url.append("<div class=\"youtube simple white text block\">");
                // Only the first YouTube URL is linked.
                url.append("<a href=\"").append(TextUtils.htmlEncode(eventParams.getYoutubeUrls().get(0))).append("\">");
                url.append("<div class=\"icon\"></div>");
                url.append("<div class=\"content\"><div class=\"plain text action button\"></div></div>");
                url.append("</a>");
                url.append("</div>");
                currentBody = currentBody.replace("<!-- PH_BLOCK_YOUTUBE_PH -->", url.toString());
            }
            else {
                // Unlike the other social blocks, a missing or empty YouTube list clears its
                // placeholder instead of leaving it.
                currentBody = currentBody.replace("<!-- PH_BLOCK_YOUTUBE_PH -->", "");
            }
            //#endregion

            //ticket
            if (!TextUtils.isEmpty(eventParams.getTicketUrl())) {
                // The ticket block uses the same markup with class ticket; with no ticket URL, the
                // placeholder remains.
                StringBuilder url = new StringBuilder();
                url.append("<div class=\"ticket simple white text block\">");
                url.append("<a href=\"").append(TextUtils.htmlEncode(eventParams.getTicketUrl())).append("\">");
                url.append("<div class=\"icon\"></div>");
                url.append("<div class=\"content\"><div class=\"plain text action button\"></div></div>");
                url.append("</a>");
                url.append("</div>");
                currentBody = currentBody.replace("<!-- PH_BLOCK_TICKET_PH -->", url.toString());
            }

            //end
            ret = currentBody;
        }

        return ret;
    }

    //#endregion

}
