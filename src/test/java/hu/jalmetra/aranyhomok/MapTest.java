/*
 * Opens the Leaflet map screen from content pages of several kinds and checks what its JavaScript
 * bridge "Android" hands the page. That covers marker titles, coordinates, addresses and the map
 * type, and the intents started by opening a page, opening a content or planning a route. map()
 * starts the map through showOnMap, waits for the bundled leaflet_map.html and returns the bridge,
 * and markers() flattens the bridge into one comparable string. deviceAt fixes the device
 * position, which sets the route start and the distance order. Some tests edit the local database
 * first to reach cases the sample data lacks.
 */
package hu.jalmetra.aranyhomok;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.MyLeafletMapActivity;
import hu.jalmetra.aranyhomok.Util.MyMyLocation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Leaflet map screen for each map type its callers start (issue 12). */
public class MapTest extends MapTestBase {

    /** The map the page's map button opens, and the markers its bridge gives the page. */
    MyLeafletMapActivity.MyJavaScriptInterface map(MyContentViewActivity page, String coordId) throws Exception {
        // showOnMap on the page's plugin starts MyLeafletMapActivity, which follow then picks up.
        plugin(page).showOnMap(coordId);
        MyLeafletMapActivity m = follow(MyLeafletMapActivity.class);
        // The bridge is only fetched once the web view has loaded the asset page, so the test
        // waits for that URL.
        waitUntil("the map page", () -> "file:///android_asset/leaflet_map.html".equals(shadowOf(web(m)).getLastLoadedUrl()));
        return bridge(m, "Android");
    }

    static String markers(MyLeafletMapActivity.MyJavaScriptInterface a) {
        String s = "";
        // Each marker becomes "title lat,lng; ", with a trailing "; " after the last one too, so a
        // single marker gives "Fenyves Hotel 46.529,19.26; ". The coordinates go through
        // double-to-string concatenation, so no trailing zeros are printed.
        for (int i = 0; i < a.getSize(); i++) s += a.getTitleAt(i) + " " + a.getLatAt(i) + "," + a.getLongAt(i) + "; ";
        return s;
    }

    @Test
    public void listMapOpensItsPagesAndPlansRoutes() throws Exception {
        // This position is the saddr of the route URL asserted below: 46.5,19.2.
        deviceAt(46.5, 19.2);
        MyLeafletMapActivity.MyJavaScriptInterface a = map(open("1030"), "0");
        assertEquals("Homok Panzió 46.5262,19.2543; Borház Vendégház 46.5781,19.3905; Fenyves Hotel 46.529,19.26; ", markers(a));
        // The list map reports type 2; the sight and event maps below report 7 and 6.
        assertEquals(2, a.getMapType());
        // Marker indexes are zero-based. openPage(1) opens the second marker's content, ID 1042.
        // planRoute(2) routes from the device fix to the third marker, Fenyves Hotel at
        // 46.529,19.26, which becomes the daddr.
        a.openPage(1);
        assertEquals(1042, started().getIntExtra("ContentID", 0));
        a.planRoute(2);
        assertEquals("http://maps.google.com/maps?saddr=46.5,19.2&daddr=46.529,19.26", started().getDataString());
    }

    @Test
    public void categoriesMapShowsTheTickedCategories() throws Exception {
        // The list_map link starts the map and then shows a category dialog.
        plugin(open("1030")).linkNative("list_map");
        MyLeafletMapActivity m = follow(MyLeafletMapActivity.class);
        Dialog d = shownDialog();
        d.findViewById(hu.jalmetra.aranyhomok.R.id.ok_btn).performClick();
        // Pressing OK with nothing ticked must give this toast, and the category list is then read
        // from the dialog shown afterwards.
        assertEquals("Nincs találat.", ShadowToast.getTextOfLatestToast());
        ListView list = shownDialog().findViewById(hu.jalmetra.aranyhomok.R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        // The first row is built straight from the adapter, not from a laid-out list, and ticked
        // there before OK is pressed.
        CheckBox pension = (CheckBox) list.getAdapter().getView(0, null, list);
        assertEquals("Panzió, vendégház", pension.getText().toString());
        pension.setChecked(true);
        shownDialog().findViewById(hu.jalmetra.aranyhomok.R.id.ok_btn).performClick();
        waitUntil("the map page", () -> shadowOf(web(m)).getLastLoadedUrl() != null);
        // Only the two pension markers remain; Fenyves Hotel, present on the full list map, is
        // gone.
        assertEquals("Homok Panzió 46.5262,19.2543; Borház Vendégház 46.5781,19.3905; ", markers(bridge(m, "Android")));
    }

    @Test
    public void sightMapsOpenTheSightPage() throws Exception {
        MyContentViewActivity list = open("1300");
        MyLeafletMapActivity.MyJavaScriptInterface a = map(list, "0");
        assertEquals(7, a.getMapType());
        assertTrue(markers(a), markers(a).contains("Római katolikus templom 46.5268,19.2535; "));
        // The marker order is not fixed, so the church's index is found by title; the contains
        // check above guarantees the search ends.
        int church = 0;
        while (!a.getTitleAt(church).equals("Római katolikus templom")) church++;
        assertTrue(a.getAddressAt(church), a.getAddressAt(church).startsWith("Kecel, "));
        a.openContent(church);
        // openContent starts the sight page with SightID 3. That sight's own page, opened next,
        // maps to a single marker with hasNextPage(0) equal to 0.
        assertEquals(3, started().getIntExtra("SightID", 0));
        plugin(list).navigateSightContent("3");
        MyLeafletMapActivity.MyJavaScriptInterface one = map(follow(MyContentViewActivity.class), "0");
        assertEquals("Római katolikus templom 46.5268,19.2535; ", markers(one));
        assertEquals(0, one.hasNextPage(0));
    }

    @Test
    public void eventMapsOpenTheEventPage() throws Exception {
        MyContentViewActivity list = open("1400");
        MyLeafletMapActivity.MyJavaScriptInterface a = map(list, "0");
        assertEquals(6, a.getMapType());
        // The event map holds three markers, and the wine tasting's index is found by title
        // because the order is not fixed.
        assertEquals(3, a.getSize());
        int wine = 0;
        while (!a.getTitleAt(wine).equals("Borkóstoló a pincesoron")) wine++;
        // The latitude is compared with a 1e-9 tolerance, as doubles.
        assertEquals(46.5792, a.getLatAt(wine), 1e-9);
        a.openContent(wine);
        // openContent starts the event page with EventID 31, whose own map below holds only that
        // event.
        assertEquals(31, started().getIntExtra("EventID", 0));
        plugin(list).navigateEventContent("31");
        MyLeafletMapActivity.MyJavaScriptInterface one = map(follow(MyContentViewActivity.class), "0");
        assertEquals("Borkóstoló a pincesoron 46.5792,19.3935; ", markers(one));
        assertEquals(0, one.hasNextPage(0));
    }

    @Test
    public void coordinateMapAndAPageWithoutPoints() throws Exception {
        MyContentViewActivity page = open("1010");
        // With coordId "0" the map opens and only toasts. With "3" a dialog comes first, and its
        // btn_ok leads to a map with the single Fenyves Hotel marker.
        plugin(page).showOnMap("0");
        follow(MyLeafletMapActivity.class);
        waitUntil("no result", () -> "Nincs találat.".equals(ShadowToast.getTextOfLatestToast()));
        plugin(page).showOnMap("3");
        shownDialog().findViewById(hu.jalmetra.aranyhomok.R.id.btn_ok).performClick();
        MyLeafletMapActivity m = follow(MyLeafletMapActivity.class);
        waitUntil("the map page", () -> shadowOf(web(m)).getLastLoadedUrl() != null);
        assertEquals("Fenyves Hotel 46.529,19.26; ", markers(bridge(m, "Android")));
    }

    /** An ordinary list page caches no list: its map shows its children. */
    @Test
    public void listPageMapShowsItsChildren() throws Exception {
        plugin(open("1020")).showOnMap("0");
        MyLeafletMapActivity m = follow(MyLeafletMapActivity.class);
        // The page hands the map its type and its children's ids through intent extras, 1021 then
        // 1023.
        assertEquals(2, m.getIntent().getIntExtra("map_type", 0));
        assertEquals(Arrays.asList(1021, 1023), m.getIntent().getIntegerArrayListExtra("ids"));
    }

    /** A list opened in distance ordering: empty without a fix, else its children nearest first, then in the new categories. */
    @Test
    public void aListOpenedInDistanceOrdering() throws Exception {
        MyContentViewActivity first = firstPage();
        // Content 1030 is opened directly with content_ordering_id 9999, the distance ordering,
        // bypassing the first page's link.
        Intent nearest = new Intent(app, MyContentViewActivity.class).putExtra("ContentID", 1030).putExtra("content_ordering_id", 9999);
        Robolectric.buildActivity(MyContentViewActivity.class, nearest).setup();
        // With no fix yet, the page shows a dialog carrying msg_no_result_found.
        assertTrue(screen(shownDialog().getWindow().getDecorView()).contains(app.getString(R.string.msg_no_result_found)));
        deviceAt(46.53, 19.26);
        // This object is built with the first page after deviceAt and before the list is built
        // again, and the second list relies on it to see the fix.
        new MyMyLocation(first, null, null, null);
        MyContentViewActivity list = Robolectric.buildActivity(MyContentViewActivity.class, nearest).setup().get();
        String page = html(list);
        // From 46.53,19.26 the order is Fenyves Hotel (46.529,19.26), then Homok Panzió
        // (46.5262,19.2543), then Borház (46.5781,19.3905), checked by text positions in the
        // page's HTML.
        assertTrue(page, page.indexOf("Fenyves") < page.indexOf("Homok Panzió") && page.indexOf("Homok Panzió") < page.indexOf("Borház"));
        plugin(list).linkNative("categories");
        Dialog categories = shownDialog();
        ListView rows = categories.findViewById(hu.jalmetra.aranyhomok.R.id.list_view);
        // The dialog's list is measured and laid out at 480x800 by hand, so that getChildAt has
        // row views to click.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(1).performClick();
        categories.findViewById(hu.jalmetra.aranyhomok.R.id.ok_btn).performClick();
        // After the second row is clicked and OK pressed, Homok Panzió must leave the page while
        // Fenyves stays.
        waitUntil("the new categories", () -> !html(list).contains("Homok Panzió"));
        assertTrue(html(list).contains("Fenyves"));
    }

    /** Directions to a point before the app may read the position ask for it and open once granted; a sight page whose sight is gone opens none. */
    @Test
    public void routePlannerAsksForThePositionAndSkipsAMissingSight() throws Exception {
        MyContentViewActivity list = open("1030");
        // Without the location permission this call requests ACCESS_FINE_LOCATION. Once the
        // position is set, the grant is delivered with request code 231, and the route intent must
        // then open with the fix as saddr.
        list.showOnRoutePlannerToCoordinates(3);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        deviceAt(46.5, 19.2);
        list.onRequestPermissionsResult(231, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("http://maps.google.com/maps?saddr=46.5,19.2&daddr=46.529,19.26", started().getDataString());

        plugin(list).navigateSightContent("1");
        MyContentViewActivity sight = follow(MyContentViewActivity.class);
        // Sight 1 is deleted after its page opened, so the page's route planner call finds no
        // sight.
        DatabaseHandler.getInstance(app).getDb().execSQL("DELETE FROM sights WHERE id = 1");
        plugin(sight).showOnRoutePlanner("1");
        waitUntil("the main looper", () -> true);
        // Every started intent is drained, and none may be ACTION_VIEW, so no route URL was
        // opened.
        for (Intent i; (i = shadowOf((Application) app).getNextStartedActivity()) != null; ) assertNotEquals(Intent.ACTION_VIEW, i.getAction());
    }

    /** A marker whose page is of another type and has no next page: the bridge call ends, opening nothing. */
    @Test
    public void markerWithoutAPageToOpenEnds() throws Exception {
        MyContentViewActivity page = open("1030");
        // Content 1031 is given type 2 and next_page 0, the case named in the javadoc above.
        DatabaseHandler.getInstance(app).getDb().execSQL("UPDATE contents SET type = ?, next_page = ? WHERE id = ?", new Object[]{2, 0, 1031});
        MyLeafletMapActivity.MyJavaScriptInterface a = map(page, "0");
        // getUrlAt(0) runs on its own daemon thread, so a call that never returned could not hang
        // the test. join waits up to 5 s, and the thread must have ended by then.
        Thread t = new Thread(() -> a.getUrlAt(0));
        t.setDaemon(true);
        t.start();
        t.join(5000);
        assertFalse(t.isAlive());
    }

    /** A sight without a city shows its address alone; a marker whose content cannot open says why in the log. */
    @Test
    public void sightMapWithoutACityAndAMarkerThatCannotOpen() throws Exception {
        MyContentViewActivity list = open("1300");
        // Every sight's city is set empty.
        DatabaseHandler.getInstance(app).getDb().execSQL("UPDATE sights SET city = ?", new Object[]{""});
        MyLeafletMapActivity.MyJavaScriptInterface a = map(list, "0");
        // The address must not start with the comma that would join a city to it.
        assertFalse(a.getAddressAt(0), a.getAddressAt(0).startsWith(","));
        // getSize() is one past the last index, so this open cannot succeed and must log an ERROR
        // with a throwable under the MyLeafletMapActivity tag.
        a.openContent(a.getSize());
        assertTrue(ShadowLog.getLogsForTag("MyLeafletMapActivity").stream().anyMatch(l -> l.type == Log.ERROR && l.throwable != null));
    }
}
