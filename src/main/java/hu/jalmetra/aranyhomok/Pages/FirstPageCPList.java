/*
 * Builds the body of the first page from its own start and end markup, the markup of its child
 * contents and highlighted events. renderBody records the children's next pages in the shared
 * parentNextPages. When the static locationReady flag is set, it reorders the children by distance
 * from MyLocation.myLocation, writes each distance into their markup and clears the flag on this
 * class, CPDynamicList and SearchPage. The children's markup is then appended, the highlighted
 * events for the language are turned into cards and gallery items, and the final child order is
 * kept in listItems for getListItems.
 */
package hu.jalmetra.aranyhomok.Pages;

import android.location.Location;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPDynamicList;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.Pages.SearchPage;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstPageCPList extends ContentPage {

    private static final String TAG = "CPList";

    /**
     * Holds the children in the order last rendered; it is null until renderBody runs.
     */
    ArrayList<Content> listItems;

    public ArrayList<Content> getListItems() {
        return listItems;
    }

    /**
     * Static and shared by every instance; true makes the next renderBody sort by distance once,
     * after which renderBody sets it back to false.
     */
    public static boolean locationReady = false;

    public FirstPageCPList(int contentId, String lang) {
        super(contentId, lang);
    }


    @Override
    protected void renderBody() {
        Log.d(TAG, "renderBody");


        String contentHtml = "";
        contentHtml += getContent().getContent_start() != null ? getContent().getContent_start() : "";

        // Children of this content in this language, in the order the DAO returns them.
        ArrayList<Content> listItemContents = ContentToContentDAO.getInstance(this.getContext()).getChildren(this.getContent().getId(),this.getLang());

        ArrayList<Integer> nextPages = new ArrayList<>();
        for (Content cont : listItemContents) {
            nextPages.add(cont.getNextPage());
        }
        // Next pages are recorded under this content's id before any sorting, so they follow the
        // DAO order.
        ApplicationContext.parentNextPages.append(this.getContent().getId(), nextPages);

        if (locationReady) {
            Log.d(TAG, "getMyLocation");
            ArrayList<Content> sortedList = new ArrayList<>();
            // ordered by distance from the current location
            Map<Float, List<Content>> map = new TreeMap<>();
            for (Content cont : listItemContents) {
                Log.d(TAG, "listaElem: " + cont.getId());
                GpsCoordinatesDAO dao = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext());
                // Only the first stored coordinate of a child counts; a child with none keeps its
                // markup untouched and is placed after the sorted ones.
                GpsCoordinates gpc = dao.selectFirstByContentId(cont.getId());
                if (gpc != null) {
                    Log.d(TAG, "gps: " + gpc.getGpsLat() + " " + gpc.getGpsLng());
                    Location gpLoc = new Location("");
                    gpLoc.setLatitude(gpc.getGpsLat());
                    gpLoc.setLongitude(gpc.getGpsLng());
                    // distanceTo gives metres; MyLocation.myLocation must be non-null whenever
                    // locationReady is true.
                    float distance = MyLocation.myLocation.distanceTo(gpLoc);
                    Log.d(TAG, "distance: " + MyLocation.myLocation.distanceTo(gpLoc));
                    map.computeIfAbsent(distance, d -> new ArrayList<>()).add(cont);
                    String start = cont.getContent_start();
                    float distanceKm = distance / 1000;
                    String distanceHtml = "";
                    // From 1 km up the value is rounded to one decimal in the default locale, so
                    // 2380 m gives 2.4 km (with a comma in locales that use one); below that the
                    // metres are truncated, so 850.7 gives 850 m.
                    if (distanceKm >= 1) {
                        distanceHtml = String.format("%.1f", distanceKm) + " km";
                    } else {
                        distanceHtml = ((int) distance) + " m";
                    }
                    if (start != null) {
                        start = start.replace("@DISTANCE@", distanceHtml);
                        cont.setContent_start(start);
                        // The distance_hide class is switched to distance only for children whose
                        // markup received a distance.
                        cont.setContent_start(cont.getContent_start().replace("distance_hide", "distance"));
                    }
                }
            }
            for(List<Content> conts : map.values()) {
                sortedList.addAll(conts);
            }
            // Children without coordinates follow in DAO order.
            for (Content cont : listItemContents) {
                if (!sortedList.contains(cont)) {
                    sortedList.add(cont);
                }
            }
            listItemContents = sortedList;
            // Clears this flag and the matching static flags of CPDynamicList and SearchPage, so
            // the next render here keeps DAO order until locationReady is set true again.
            locationReady = false;
            CPDynamicList.locationReady = false;
            SearchPage.locationReady = false;
        }

        for (Content cont : listItemContents) {
            if (cont.getContent_start() != null) {
                contentHtml += cont.getContent_start();
            }
        }

        EventDAO eventDAO = EventDAO.getInstance(getContext());
        // A null result skips both the cards and the gallery.
        List<Event> events = eventDAO.selectHighlightedEvents(lang);
        String highlightedCards = "<div class=\"cards\">";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

        if (events != null) {
            EventInstanceDAO eidao = EventInstanceDAO.getInstance(getContext());
            EventParamsDAO epdao = EventParamsDAO.getInstance(getContext());

            highlightedCards = "<div class=\"cards\">";
            for (Event event : events) {
                List<EventInstance> instances = eidao.selectByEventID(event.getEventId(), lang);
                // An event with no instance in lang gets no card.
                if (instances == null || instances.isEmpty()) {
                    continue;
                }
                // Earliest start and latest end across all instances.
                long start = Long.MAX_VALUE;
                long end = Long.MIN_VALUE;
                if (instances != null) {
                    for (EventInstance instance : instances) {
                        // The earliest start is later passed to new Date as milliseconds and is
                        // the only date shown on the card.
                        start = Math.min(start, instance.getStart());
                        end = Math.max(end, instance.getEnd());
                    }
                }
                EventParams ep = epdao.selectByEventId(event.getEventId());
                // Event params must exist for every highlighted event. The title is read from the
                // JSON key title, and a parse error or a missing key leaves it empty after
                // printing the stack trace.
                String json =  ep.getParams();


                String title = "";
                try {
                    JSONObject rootJson = new JSONObject(json);
                    title = rootJson.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                List<EventImage> images = EventImageDAO.getInstance(this.getContext()).selectImagesOfEvent(event.getEventId());
                String imgSrc = "";
                if (images != null && !images.isEmpty()) {
                    // Only the first image is shown; with none, the img src stays empty.
                    imgSrc = images.get(0).getPath();
                }

                // Links to the first instance.
                highlightedCards += "<a onClick=\""+"navigateEventContent(" + instances.get(0).getEventInstanceId() + ")\">" +
                        "<div class=\"mini card\">" +
                        "<div class=\"image\"><img src=\"" + imgSrc + "\"/>" +
                        "</div><div class=\"content\"><h1>" + title + "</h1>"
                        + "<h2 class=\"date\">" + sdf.format(new Date(start)) + "</h2></div></div></a>";
            }
        }
        highlightedCards += "</div>";

        // The gallery placeholder is only replaced when the page has end markup.
        if(getContent().getContent_end() != null) {
            contentHtml += getContent().getContent_end();


            StringBuilder sb = new StringBuilder();
            if (events != null) {
                EventParamsDAO epDAO = EventParamsDAO.getInstance(getContext());

                for (Event event : events) {
                    EventParams ep = epDAO.selectByEventId(event.getEventId());
                    // Instances are looked up again so that events without an instance in this
                    // language are skipped here as well.
                    List<EventInstance> instances = EventInstanceDAO.getInstance(getContext()).selectByEventID(event.getEventId(), lang);
                    if (instances == null || instances.isEmpty()) {
                        continue;
                    }
                    // Gallery items use the params thumbnail and the event's own title, not the
                    // JSON title used on the cards, and open the first instance.
                    sb.append("<div class=\"item\"><a onClick=\"navigateEventContent('" +
                            instances.get(0).getEventInstanceId() + "')\" class=\"image\">" +
                            "<img src=\"" + ep.getThumbnail() + "\" /></a>" +
                            "<div class=\"header\"><h1 class=\"title\">" + event.getTitle() + "</h1></div></div>");
                }
                contentHtml = contentHtml.replace("<!-- PH_IMAGE_GALLERY_PH -->", "<div class=\"white image gallery block\" id=\"kiemelt-program\"\"><div class=\"pills group\"><div class=\"pill fixed progress\"></div></div>" + sb.toString() + "</div>");
            }
        }
        setContentPart(Enums.PagePartName.ptnBody, contentHtml);
        // Stored after rendering, so getListItems reflects the distance order whenever this render
        // sorted.
        this.listItems = listItemContents;
    }

    @Override
    protected void renderStyle() {
        super.renderStyle();
    }
}
