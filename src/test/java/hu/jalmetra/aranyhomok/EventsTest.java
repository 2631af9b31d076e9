/*
 * Robolectric tests of events reached the way a user reaches them: the event list from the menu,
 * an event page with its share and calendar actions, the search screen, the month calendar and a
 * push notification. They use ContentTestBase to open screens and call the page bridge. titles
 * reads list items from the rendered HTML, and nextStarted waits for the app's next activity
 * start. Several tests delete rows from events, event_instances or projects after the first page
 * is open and then rebuild a screen. This checks that pages render, or links open nothing, when
 * their data is gone.
 */
package hu.jalmetra.aranyhomok;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.CalendarContract;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.aranyhomok.Activity.EventSearchPage;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.Pages.CPNativeEventList;
import hu.jalmetra.aranyhomok.Receiver.MyFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events as a user meets them: the list from the menu, an event's page, calendar, message, search and push. */
public class EventsTest extends ContentTestBase {
    /**
     * Used both to parse a day into epoch milliseconds for calendar links and to format calendar
     * extras back. Both use the JVM's default time zone, so they agree with each other.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    /** Item titles of a list page in their order. */
    static String titles(MyContentViewActivity a) {
        // Each non-greedy <b>…</b> match is one title followed by '|'. Three items give "A|B|C|"
        // with a trailing separator; no items give "".
        StringBuilder sb = new StringBuilder();
        for (Matcher m = Pattern.compile("<b>(.*?)</b>").matcher(html(a)); m.find(); ) sb.append(m.group(1)).append('|');
        return sb.toString();
    }

    /** The next intent the app starts (any target). */
    static Intent nextStarted() throws InterruptedException {
        // The one-element array lets the polling lambda hand out the intent.
        // getNextStartedActivity removes it from the shadow's queue, so each intent is read once.
        Intent[] next = new Intent[1];
        waitUntil("an activity start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private MyContentViewActivity eventPage(String instanceId) throws Exception {
        // Opens the first page and calls the bridge with an event instance id, as an event card
        // does.
        MyContentViewActivity first = firstPage();
        plugin(first).navigateEventContent(instanceId);
        return follow(MyContentViewActivity.class);
    }

    @Test
    public void menuOpensTheEventListWhichOrdersAndLeadsToTheEventAndItsParent() throws Exception {
        plugin(firstPage()).linkMe("1400");
        MyContentViewActivity list = follow(MyContentViewActivity.class);
        // Default order of list page 1400.
        assertEquals("Homokfesztivál|Borvidéki napok|Borkóstoló a pincesoron|", titles(list));
        // "-3" switches to alphabetical order and marks the matching order button active.
        plugin(list).linkOrder("-3");
        assertEquals("Borkóstoló a pincesoron|Borvidéki napok|Homokfesztivál|", titles(list));
        assertTrue(html(list).contains("abc-sorrend-gomb_aktiv"));

        plugin(list).navigateEventContent("31");
        MyContentViewActivity event = follow(MyContentViewActivity.class);
        String page = screen(event);
        // The screen text joins title, venue, category and start and end times with spaces.
        assertTrue(page, page.contains("Borkóstoló a pincesoron Soltvadkert, Pincesor Gasztronómia 2027-08-21 17:00 2027-08-21 21:00"));
        assertTrue(page, page.contains("Főesemény: Borvidéki napok"));
        // Phone and web links are rendered as tel: and https: anchors.
        assertTrue(html(event).contains("href=\"tel:+36 78 420 000\"") && html(event).contains("href=\"https://www.facebook.com/kecel.example\""));

        plugin(event).linkParent();
        // The parent link opens a list whose only item is this event.
        assertEquals("Borkóstoló a pincesoron|", titles(follow(MyContentViewActivity.class)));
        plugin(event).linkNative("sendMessage");
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the start is fixed: title, full address, web page and the time range with the end
        // date left out.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Borkóstoló a pincesoron\nSoltvadkert, Pincesor 5.\nhttps://www.kecel.example/\n2027-08-21 17:00 - 21:00\n"));
    }

    @Test
    public void addToCalendarAsksForThePermissionThenHandsTheEventToTheCalendarApp() throws Exception {
        MyContentViewActivity event = eventPage("11");
        // Without the permission, the first call only requests WRITE_CALENDAR.
        plugin(event).linkNative("addToCalendar");
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(event).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        // After granting, the test hands the result back to the activity with request code 232,
        // which leads to the calendar insert.
        event.onRequestPermissionsResult(232, new String[]{Manifest.permission.WRITE_CALENDAR}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent insert = nextStarted();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Homokfesztivál", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Kecel, Fő tér 1.", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // Begin and end are epoch milliseconds; TIME turns them back into local times, so a
        // two-day event reads 10:00 to 22:00 of the next day.
        assertEquals("2027-06-12 10:00", TIME.format(insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)));
        assertEquals("2027-06-13 22:00", TIME.format(insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)));
    }

    @Test
    public void searchByWordAndCityShowsTheMatchingEvents() throws Exception {
        plugin(firstPage()).linkNative("search_events");
        EventSearchPage search = follow(EventSearchPage.class);
        ((EditText) search.findViewById(R.id.et_search_word)).setText("bor");
        // The city field opens a dialog with a RecyclerView of towns.
        search.findViewById(R.id.tv_city).performClick();
        RecyclerView cities = shownDialog().findViewById(R.id.rv_regions);
        // RecyclerView creates its row views only during layout, so without measure and layout
        // getChildAt would return null.
        cities.measure(0, 0);
        cities.layout(0, 0, 480, 800);
        // The second row is Soltvadkert.
        TextView soltvadkert = (TextView) cities.getChildAt(1);
        assertEquals("Soltvadkert", soltvadkert.getText().toString());
        soltvadkert.performClick();
        search.findViewById(R.id.btn_search).performClick();
        // Both events whose title contains "bor" in Soltvadkert are listed.
        assertEquals("Borvidéki napok|Borkóstoló a pincesoron|", titles(follow(MyContentViewActivity.class)));

        ((EditText) search.findViewById(R.id.et_search_word)).setText("fesztivál");
        // Searching again from the same screen opens a result page that then shows the no-result
        // dialog.
        search.findViewById(R.id.btn_search).performClick();
        follow(MyContentViewActivity.class);
        Dialog noResult = shownDialog();
        assertTrue(screen(noResult.getWindow().getDecorView()).contains(app.getString(R.string.msg_no_result_found)));
    }

    @Test
    public void aPushMessageShowsANotificationWhoseTapOpensTheEvent() throws Exception {
        // Opened first so the content database exists when the notification is built and tapped.
        firstPage();
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent().putExtra("message", "Holnap Homokfesztivál!").putExtra("event", "1")).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 1.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Holnap Homokfesztivál!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        n.contentIntent.send();
        // The pending intent may carry a stack of intents; the last one is the screen that opens
        // on top.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        MyContentViewActivity event = Robolectric.buildActivity(MyContentViewActivity.class, stack[stack.length - 1]).setup().get();
        assertTrue(screen(event), screen(event).contains("Homokfesztivál Kecel, Fő tér"));
    }

    /** The month calendar and a day's list open with no "no result" box; the list's item opens its event. */
    @Test
    public void theCalendarMarksEventDaysThatOpenTheDayList() throws Exception {
        // The calendar link carries the month's first day as epoch milliseconds after "calendar_".
        plugin(firstPage()).linkNative("calendar_" + TIME.parse("2027-08-01 00:00").getTime());
        MyContentViewActivity calendar = follow(MyContentViewActivity.class);
        // Captures the link argument and the day number of each cell with class "day event".
        Matcher day = Pattern.compile("<td class=\"day event\" onClick=\"linkNative\\('(event_day_\\d+)'\\)\">(\\d+)<").matcher(html(calendar));
        StringBuilder days = new StringBuilder();
        String first = null;
        while (day.find()) { days.append(day.group(2)).append(' '); if (first == null) first = day.group(1); }
        // Only days 20, 21 and 22 of the month are marked; the first match gives the link for day
        // 20.
        assertEquals("20 21 22 ", days.toString());
        plugin(calendar).linkNative(first);
        MyContentViewActivity day20 = follow(MyContentViewActivity.class);
        assertEquals("Borvidéki napok|", titles(day20));
        assertTrue(html(day20).contains("(Soltvadkert, Pincesor)"));
        // No dialog may be left showing on the day list.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // List items carry the event instance id, which the bridge call below opens.
        assertTrue(html(day20).contains("<li event_id='21'"));
        plugin(day20).navigateEventContent("21");
        assertTrue(screen(follow(MyContentViewActivity.class)).contains("Borok, ételek, zene."));
    }

    /** Without a fix the distance ordering keeps the query's order; -1 then reuses the list cached under 91011121. */
    @Test
    public void nearbyOrderingsWithoutAFixAndFromTheCache() throws Exception {
        firstPage();
        Intent in = new Intent(app, MyContentViewActivity.class).putExtra("ContentID", 1400);
        // Ordering id 9999 gives the reference order for the same list, three titles here.
        String all = titles(Robolectric.buildActivity(MyContentViewActivity.class, new Intent(in).putExtra("content_ordering_id", 9999)).setup().get());
        // String.split drops the trailing empty string after the last '|', so three titles give 3.
        assertEquals(3, all.split("\\|").length);
        // putExtra changes in itself, which is why the earlier build used a copy.
        MyContentViewActivity list = Robolectric.buildActivity(MyContentViewActivity.class, in.putExtra("content_ordering_id", 91011121)).setup().get();
        assertEquals(all, titles(list));
        MyLocation.myLocation = new Location("");
        MyLocation.myLocation.setLatitude(46.5792);
        MyLocation.myLocation.setLongitude(19.3935);
        // Even with a fix set, "-1" keeps the earlier order.
        plugin(list).linkOrder("-1");
        assertEquals(all, titles(list));
    }

    /** Without its project an event's calendar page still opens. */
    @Test
    public void theCalendarOpensWithoutItsProject() throws Exception {
        firstPage();
        // Deletes every project row while the content stays.
        DatabaseHandler.getInstance(app).getDb().execSQL("DELETE FROM projects");
        // Builds the calendar directly from extras: list 1401, list type -1 and the month start in
        // epoch milliseconds.
        MyContentViewActivity calendar = Robolectric.buildActivity(MyContentViewActivity.class, new Intent(app, MyContentViewActivity.class)
                .putExtra("ContentID", 1401).putExtra("eventListType", -1).putExtra("eventDay", TIME.parse("2027-08-01 00:00").getTime())).setup().get();
        assertTrue(html(calendar).contains("<td class=\"day event\""));
    }

    /** The parent and children links of an event page whose event is no longer stored open nothing. */
    @Test
    public void linksOfARemovedEventOpenNothing() throws Exception {
        MyContentViewActivity event = eventPage("31");
        // The event behind instance 31 is removed after its page is already open.
        DatabaseHandler.getInstance(app).getDb().execSQL("DELETE FROM events WHERE event_id = 3");
        plugin(event).linkParent();
        plugin(event).linkChildren();
        waitUntil("the main looper", () -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** An event page reopened after its instance left the database, and an event list given no instances, show no event. */
    @Test
    public void aWithdrawnEventAndAListOfNoEventsRenderWithoutEvents() throws Exception {
        // Kept to rebuild the same event page after its instance is gone.
        Intent again = eventPage("11").getIntent();
        DatabaseHandler.getInstance(app).getDb().execSQL("DELETE FROM event_instances WHERE event_instance_id = 11");
        MyContentViewActivity event = Robolectric.buildActivity(MyContentViewActivity.class, again).setup().get();
        assertFalse(html(event), html(event).contains("Homokfesztivál"));
        // Renders an event list for page 1400 directly, outside any activity, and expects no event
        // items.
        assertFalse(new CPNativeEventList(1400, "hu").render().contains("<li event_id"));
    }
}
