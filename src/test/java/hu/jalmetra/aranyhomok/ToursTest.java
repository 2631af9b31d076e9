/*
 * Drives the tour features the way the page scripts do: a call on a MyContentViewActivity's
 * plugin, then follow to pick up the activity that call started, then html or screen to read what
 * it shows. The downloaded helper is the shared path into a tour page whose pack is on the device.
 * From there the tests go on to update, cancel and delete a pack, to the walk screen
 * AranyhomokGpxActivity and its JavaScript bridge, to SchematicMapActivity, and to a stop's
 * directions. Files under ApplicationContext.getToursDir() and the tours set in the econtentviewer
 * preferences show what a download left behind.
 */
package hu.jalmetra.aranyhomok;

import android.content.Intent;
import android.webkit.WebView;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import java.io.File;
import java.util.HashSet;

import hu.jalmetra.EContentViewer.Activity.SchematicMapActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.aranyhomok.Activity.AranyhomokGpxActivity;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Tours from the content screen: list, tour page, pack, walk screen, schematic map, stops (issue 9). */
public class ToursTest extends MapTestBase {

    /** The tour page of tour id, opened from the tour list, with its pack downloaded through the size dialog. */
    MyContentViewActivity downloaded(String id) throws Exception {
        // The tour list must show both tour titles before a tour is opened; the screen text is the
        // failure message.
        MyContentViewActivity list = open("1500");
        assertTrue(screen(list), screen(list).contains("Homokbucka tanösvény") && screen(list).contains("Pincesor tanösvény"));
        // Opening a tour from the list starts a new content screen, which follow returns.
        plugin(list).navigateTourContent(id);
        MyContentViewActivity tour = follow(MyContentViewActivity.class);
        plugin(tour).downloadTour(id);
        // downloadTour shows the size dialog; btnSend accepts it and starts the pack download.
        shownDialog().findViewById(R.id.btnSend).performClick();
        // The wait ends when the page's html offers launchTour for this id, so the page must
        // redraw itself after the download.
        waitUntil("the pack", () -> html(tour).contains("launchTour('" + id + "')"));
        return tour;
    }

    /** A downloaded tour offers no update until the server has a newer pack; the update brings that pack and the offer goes. */
    @Test
    public void updateIsOfferedForANewerPackOnly() throws Exception {
        MyContentViewActivity tour = downloaded("1");
        // Right after a download, the page has no updateTour call.
        assertFalse(html(tour).contains("updateTour('1')"));
        String later = later();
        // The list entry and the pack both get the same newer time; the changed short description
        // lets the wait below tell the new pack from the old one.
        serve("tours/tours.json", set("id", 1, "updatedAt", later));
        serve("tours/packs/1/1.json", set("id", 1, "updatedAt", later));
        serve("tours/packs/1/1.json", set("id", 1, "shortDescription", "Új nyomvonal."));
        // refreshData stores the newer list time, and refreshContent redraws the page so the
        // update offer can appear.
        refreshData();
        tour.refreshContent();
        assertTrue(html(tour).contains("updateTour('1')"));
        plugin(tour).updateTour("1");
        shownDialog().findViewById(R.id.btnSend).performClick();
        waitUntil("the new pack", () -> html(tour).contains("Új nyomvonal."));
        // Once the new pack is in, the offer is gone again.
        assertFalse(html(tour).contains("updateTour('1')"));
    }

    /** A download cancelled in the size dialog leaves the reopened page offering the download. */
    @Test
    public void cancelledDownloadLeavesNoPack() throws Exception {
        MyContentViewActivity list = open("1500");
        plugin(list).navigateTourContent("2");
        plugin(follow(MyContentViewActivity.class)).downloadTour("2");
        // btn2 cancels the size dialog.
        shownDialog().findViewById(R.id.btn2).performClick();
        // The tour is opened again from the same list, so the page is built fresh.
        plugin(list).navigateTourContent("2");
        assertTrue(html(follow(MyContentViewActivity.class)).contains("downloadTour('2')"));
        // The tours string set in the econtentviewer preferences holds no 2, so the cancel
        // recorded nothing.
        assertFalse(app.getSharedPreferences("econtentviewer", 0).getStringSet("tours", new HashSet<>()).contains("2"));
    }

    @Test
    public void gpxTourWalksItsTrackAndOfflineListsItsStops() throws Exception {
        MyContentViewActivity tour = downloaded("1");
        // The pack puts the track into the tours directory as 1.gpx.
        assertTrue(new File(ApplicationContext.getToursDir(), "1.gpx").exists());
        plugin(tour).launchTour("1");
        AranyhomokGpxActivity walk = follow(AranyhomokGpxActivity.class);
        // Online, launchTour opens the walk screen, whose web view loads ml_gpx_map.html.
        assertTrue(shadowOf(web(walk)).getLastLoadedUrl().endsWith("/ml_gpx_map.html"));
        // The bridge registered under the name Android hands the track to the page; its text must
        // hold a point of this tour's track.
        AranyhomokGpxActivity.MyJavaScriptInterface gpx = bridge(walk, "Android");
        assertTrue(gpx.getGpxContent(), gpx.getGpxContent().contains("<trkpt lat=\"46.5160\" lon=\"19.2320\">"));

        // With no network, the same launch opens a content screen listing the tour's stops
        // instead.
        setNetwork("none");
        plugin(tour).launchTour("1");
        MyContentViewActivity stops = follow(MyContentViewActivity.class);
        assertTrue(screen(stops), screen(stops).contains("Tanösvény kezdete") && screen(stops).contains("Borókás liget"));

        // Deleting the tour removes the track file, and the page offers the download again.
        plugin(tour).deleteTour("1");
        assertFalse(new File(ApplicationContext.getToursDir(), "1.gpx").exists());
        assertTrue(html(tour).contains("downloadTour('1')"));
    }

    @Test
    public void walkPageOpensTheWalkScreenOnItsOwnTrack() throws Exception {
        // This page id starts the walk screen by itself, with no tour downloaded first, and the
        // bridge still has a track.
        open("1060");
        AranyhomokGpxActivity.MyJavaScriptInterface gpx = bridge(follow(AranyhomokGpxActivity.class), "Android");
        assertTrue(gpx.getGpxContent(), gpx.getGpxContent().contains("<trkpt"));
    }

    @Test
    public void updatedSchematicTourShowsItsMapAndStops() throws Exception {
        MyContentViewActivity tour = downloaded("3");
        // Deleting map.png lets its reappearance mark the end of the update.
        File map3 = new File(ApplicationContext.getToursDir(), "3/map.png");
        map3.delete();
        plugin(tour).updateTour("3");
        shownDialog().findViewById(R.id.btnSend).performClick();
        waitUntil("the pack again", map3::exists);
        plugin(tour).tourOnMap("3");
        SchematicMapActivity map = follow(SchematicMapActivity.class);
        // The map view must hold a decoded bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) map.findViewById(R.id.iv_schematic_map)).getDrawable()).getBitmap());
        ListView stops = map.findViewById(R.id.lv_stops);
        // Stops are listed numbered in order, starting from 1.
        assertEquals("1. Pincesor bejárata", stops.getAdapter().getItem(0));
        assertEquals("2. Présház", stops.getAdapter().getItem(1));
    }

    @Test
    public void stopDirectionsLeadFromTheDeviceToTheStop() throws Exception {
        // The device position is set before the download, and the directions intent uses it as the
        // start.
        deviceAt(46.5, 19.2);
        MyContentViewActivity tour = downloaded("2");
        plugin(tour).launchTour("2");
        MyContentViewActivity stops = follow(MyContentViewActivity.class);
        plugin(stops).navigateTourItemContent("202");
        MyContentViewActivity stop = follow(MyContentViewActivity.class);
        assertTrue(screen(stop), screen(stop).contains("Templom"));
        // The call gets an empty string, and the intent below still carries the stop's
        // coordinates.
        plugin(stop).linkNavigation("");
        Intent maps = started();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // saddr holds the device position set above, and daddr holds the stop's own coordinates.
        assertEquals("http://maps.google.com/maps?saddr=46.5,19.2&daddr=46.5268,19.2535", maps.getDataString());
    }

    /** A link on the walk screen to a remote page opens outside the app; the local page stays. */
    @Test
    public void walkScreenOpensRemoteLinksOutsideIt() throws Exception {
        open("1060");
        WebView w = web(follow(AranyhomokGpxActivity.class));
        // The page loaded when the walk screen opened, kept to compare with the page after the
        // link.
        String page = shadowOf(w).getLastLoadedUrl();
        // A true result from the client means the web view leaves the URL alone.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "https://leafletjs.com"));
        assertEquals(page, shadowOf(w).getLastLoadedUrl());
        Intent out = started();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://leafletjs.com", out.getDataString());
    }

    /** The walk screen gives a sight without a town its address alone. */
    @Test
    public void walkScreenShowsTheAddressOfASightWithoutACity() throws Exception {
        open("1060");
        // Every sight's city is blanked before the walk screen opens, so the first address is
        // built with an empty city, and it must not begin with a comma.
        DatabaseHandler.getInstance(app).getDb().execSQL("UPDATE sights SET city = ?", new Object[]{""});
        AranyhomokGpxActivity.MyJavaScriptInterface gpx = bridge(follow(AranyhomokGpxActivity.class), "Android");
        assertFalse(gpx.getAddressAt(0), gpx.getAddressAt(0).startsWith(","));
    }

    /** A tour with no short description stays in the tour list. */
    @Test
    public void aTourWithoutAShortDescriptionIsListed() throws Exception {
        // Tour 1 in the served list gets a null shortDescription before the list opens.
        serve("tours/tours.json", set("id", 1, "shortDescription", null));
        MyContentViewActivity list = open("1500");
        assertTrue(screen(list), screen(list).contains("Homokbucka tanösvény") && screen(list).contains("Pincesor tanösvény"));
    }
}
