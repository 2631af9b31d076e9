package hu.jalmetra.aranyhomok;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.aranyhomok.Activity.ActivitySettings;
import hu.jalmetra.aranyhomok.dialog.NetCheckDialog3;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.MySplashActivity;
import hu.jalmetra.aranyhomok.Pages.FirstPageCPList;
import hu.jalmetra.aranyhomok.Pages.MyCPList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The content screen as a user meets it after the first-run download (issue 6). */
public class ContentScreenTest extends ContentTestBase {

    /** Order in which the texts appear in s. */
    private static void assertInOrder(String s, String... texts) {
        // Checks adjacent pairs by their first occurrence, so for "a","b","c" it asserts a before
        // b, then b before c. If a later text is absent, its indexOf is -1 and the pair fails.
        // With fewer than two texts nothing is checked.
        for (int i = 1; i < texts.length; i++)
            assertTrue(texts[i - 1] + " before " + texts[i], s.indexOf(texts[i - 1]) >= 0 && s.indexOf(texts[i - 1]) < s.indexOf(texts[i]));
    }

    @Test
    public void firstPageShowsItsChildrenWithTheirDistanceMarkersHidden() throws Exception {
        // The first page opened only after the splash's first-run download has filled the
        // database.
        MyContentViewActivity a = firstPage();
        String page = html(a);
        // The title comes first, then the children in the order the page lists them.
        assertInOrder(page, "Aranyhomok", "Látnivalók", "Események", "Szálláshelyek", "Értéktár keresés", "Kiemelt programok");
        // Without a location fix the markers stay in spans the template's style sheet hides.
        String base = shadowOf(web(a.getWindow().getDecorView())).getLastLoadDataWithBaseURL().baseUrl;
        // The @DISTANCE@ placeholder is left unreplaced inside a distance_hide span rather than
        // removed.
        assertTrue(page.contains("<span class=\"distance_hide\">@DISTANCE@</span>"));
        assertTrue(new File(base.substring("file://".length()), "templates/style.css").isFile());
    }

    /** The start page is the app's first page: a highlighted event's card opens its event page. */
    @Test
    public void firstPageShowsTheHighlightedEventsWhoseCardOpensTheEvent() throws Exception {
        MyContentViewActivity first = firstPage();
        // The card calls the bridge with the event instance id as a quoted string.
        assertTrue(html(first).contains("<a onClick=\"navigateEventContent('11')"));
        // Calls the bridge directly, as the card's onClick would.
        plugin(first).navigateEventContent("11");
        // Checks the rendered text of the event page, not its HTML, so title and venue appear as
        // one line of words.
        assertTrue(screen(follow(MyContentViewActivity.class)).contains("Homokfesztivál Kecel, Fő tér"));
    }

    @Test
    public void childLinkOpensThatPage() throws Exception {
        // linkMe takes the page id as a string; the opened screen exposes it as the int
        // mContentId.
        plugin(firstPage()).linkMe("1010");
        MyContentViewActivity page = follow(MyContentViewActivity.class);
        assertEquals(1010, page.mContentId);
        assertTrue(html(page).contains("Ismertető"));
    }

    @Test
    public void listOrdersByNameAndByTown() throws Exception {
        plugin(firstPage()).linkMe("1030");
        MyContentViewActivity list = follow(MyContentViewActivity.class);
        // Default order of this list is by name.
        assertInOrder(html(list), "Borház", "Fenyves", "Homok Panzió");
        assertTrue(tap(list, "app://linkOrder/5095"));
        assertInOrder(html(list), "Fenyves", "Homok Panzió", "Borház");
        // The bridge value "-3" brings the list back to name order.
        plugin(list).linkOrder("-3");
        assertInOrder(html(list), "Borház", "Fenyves", "Homok Panzió");
    }

    @Test
    public void sightFavouriteIsKeptAcrossRestartAndRemoved() throws Exception {
        plugin(firstPage()).navigateSightContent("1");
        MyContentViewActivity sight = follow(MyContentViewActivity.class);
        // Kept so the same page can be built again from scratch, which stands for an app restart.
        Intent again = sight.getIntent();
        assertFalse(html(sight).contains("kedvencek-gomb_aktiv"));
        // Toggles the favourite. The flag is stored in preferences under the page id, so it
        // outlives the activity.
        plugin(sight).linkFavourite();
        assertTrue(MyPreferences.isFavouritePage(app, 1));
        // A new activity from the same intent must read the flag back from preferences, not from
        // the old screen.
        MyContentViewActivity restarted = Robolectric.buildActivity(MyContentViewActivity.class, again).setup().get();
        assertTrue(html(restarted).contains("kedvencek-gomb_aktiv"));
        // A second toggle removes the favourite; a further fresh build confirms the removal was
        // stored.
        plugin(restarted).linkFavourite();
        assertFalse(html(Robolectric.buildActivity(MyContentViewActivity.class, again).setup().get()).contains("kedvencek-gomb_aktiv"));
    }

    @Test
    public void attachedPdfDownloadsOnceThenOpensFromDisk() throws Exception {
        // Registers a resolvable PDF viewer with the shadow package manager for ACTION_VIEW with
        // type application/pdf.
        ResolveInfo reader = new ResolveInfo();
        reader.activityInfo = new ActivityInfo();
        reader.activityInfo.packageName = "pdf.reader";
        reader.activityInfo.name = "Viewer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("application/pdf"), reader);
        plugin(firstPage()).linkMe("1010");
        MyContentViewActivity page = follow(MyContentViewActivity.class);
        plugin(page).showFile("files/ismerteto.pdf");
        Intent[] view = new Intent[1];
        // The download runs in the background, so this polls until the viewer start shows up. The
        // one-element array lets the lambda hand the intent out.
        waitUntil("the PDF viewer", () -> (view[0] = shadowOf((Application) app).getNextStartedActivity()) != null);
        // The viewer's data path points at the downloaded copy on disk.
        File pdf = new File(view[0].getData().getPath());
        assertEquals("application/pdf", view[0].getType());
        assertTrue(pdf.length() > 0);
        // With the network off, the second request can only succeed from the file already saved.
        setNetwork("none");
        plugin(page).showFile("files/ismerteto.pdf");
        // Read without waiting, since no download should happen this time.
        Intent second = shadowOf((Application) app).getNextStartedActivity();
        // The same URI both times shows the stored file is reused.
        assertEquals(view[0].getData(), second.getData());
    }

    /** The last page action the screen ran as JavaScript. */
    private static String lastScript(Activity a) {
        // Reads the last loadUrl argument, not the loadDataWithBaseURL HTML that html() reads, so
        // it sees script calls made after the page rendered.
        return shadowOf(web(a.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /**
     * Opens the first page and follows its child link with the given id, returning the child
     * screen.
     */
    private MyContentViewActivity page(String id) throws Exception {
        plugin(firstPage()).linkMe(id);
        return follow(MyContentViewActivity.class);
    }

    @Test
    public void firstStartStoresPushChannelsRegistersTheFirstAndMarksRatedPages() throws Exception {
        // Ratings and push registrations are keyed by this token on the server side.
        String token = FirebaseInstanceId.getInstance().getToken();
        // Preloads page 1010 as already rated for this token, so the first-run sync has something
        // to mark.
        server.ratings().put(token, new HashSet<>(Arrays.asList(1010)));
        MyContentViewActivity first = firstPage();
        // Both the rated-page sync and the registration run in the background, hence the polling.
        waitUntil("rated pages", () -> MyPreferences.isRatedPage(app, 1010));
        // getOrDefault keeps the check false rather than failing while the token has no
        // registrations yet.
        waitUntil("registration", () -> server.registrations().getOrDefault(token, Collections.emptySet()).contains("1"));
        // Exactly two push channels are stored after the first start.
        assertEquals(2, MyPreferences.getPushChannels(app).size());
        plugin(first).linkMe("1010");
        MyContentViewActivity rated = follow(MyContentViewActivity.class);
        // The rating button carries its active class on a page the server reported as rated.
        assertTrue(html(rated).contains("id=\"rate\" class=\"ertekeles-gomb_aktiv\""));
    }

    @Test
    public void audioPlaysAndStopsOrOffersTheDownloadSettings() throws Exception {
        MyContentViewActivity page = page("1010");
        // No audio file exists yet, so playing asks the user instead of starting playback.
        plugin(page).playAudio("0");
        Dialog ask = shownDialog();
        assertTrue(screen(ask.getWindow().getDecorView()).contains(app.getString(R.string.msg_audio_not_found)));
        // The dialog's send button opens the settings screen, where downloads are configured.
        ask.findViewById(R.id.btnSend).performClick();
        assertEquals(ActivitySettings.class.getName(), shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
        // Audio index "0" maps to files/0.mp3 in the project 44 directory.
        File mp3 = new File(ApplicationContext.getAppPath() + "/44/files/0.mp3");
        // One byte is enough for the file to exist; ShadowMediaPlayer never decodes it.
        Files.write(mp3.toPath(), new byte[]{1});
        // ShadowMediaPlayer needs media info registered for a data source before it can prepare
        // it. Here that is 1000 ms of duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        plugin(page).playAudio("0");
        // While audio plays, the script sent to the page carries "stop"; a second call with the
        // same index switches it back to "play".
        assertTrue(lastScript(page).contains("\"stop\""));
        plugin(page).playAudio("0");
        assertTrue(lastScript(page).contains("\"play\""));
    }

    @Test
    public void unreadableAudioOffersTheDownloadAgain() throws Exception {
        MyContentViewActivity page = page("1010");
        File mp3 = new File(ApplicationContext.getAppPath() + "/44/files/0.mp3");
        // The file exists, so only the failing prepare can send the app to the dialog.
        Files.write(mp3.toPath(), new byte[]{1});
        // Makes the shadow player throw when this source is prepared, as an unreadable file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(mp3.getAbsolutePath()), new IOException("Prepare failed."));
        plugin(page).playAudio("0");
        assertTrue(screen(shownDialog().getWindow().getDecorView()).contains(app.getString(R.string.msg_audio_not_found)));
    }

    @Test
    public void scannedQrCodeOpensItsPage() throws Exception {
        MyContentViewActivity first = firstPage();
        // An empty argument is enough to start the scanner.
        plugin(first).linkQRCode("");
        // The scanner is started for a result, so the reply must come back through receiveResult
        // on the same activity.
        ShadowActivity.IntentForResult scan = shadowOf(first).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // Delivers a scanned URL whose last segment is 1010; the test expects that page to open.
        shadowOf(first).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://aranyhomok.example/page/1010"));
        MyContentViewActivity page = follow(MyContentViewActivity.class);
        assertEquals(1010, page.mContentId);
        // The opened page is told it was reached by QR code through an intent extra.
        assertTrue(page.getIntent().getBooleanExtra("qrcode_navigated", false));
    }

    @Test
    public void backAsksBeforeLeavingTheFirstPageOnly() throws Exception {
        MyContentViewActivity page = page("1010");
        // Back on a child page just finishes it.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        // Built without extras, the screen is the first page, where back must ask first.
        MyContentViewActivity first = Robolectric.buildActivity(MyContentViewActivity.class).setup().get();
        first.onBackPressed();
        Dialog ask = shownDialog();
        assertTrue(screen(ask.getWindow().getDecorView()).contains(app.getString(R.string.msg_confirm_exit)));
        // btn2 closes the dialog and leaves the first page running.
        ask.findViewById(R.id.btn2).performClick();
        assertFalse(ask.isShowing());
        assertFalse(first.isFinishing());
    }

    @Test
    public void attachedFileOfflineOffersTheNetworkSettings() throws Exception {
        MyContentViewActivity page = page("1010");
        // The page opens online; only the file request is made offline.
        setNetwork("none");
        plugin(page).showFile("files/ismerteto.pdf");
        Dialog net = shownDialog();
        // The class name is the failure message, so a wrong dialog type is reported by name.
        assertTrue(net.getClass().getName(), net instanceof NetCheckDialog3);
        // No viewer may start while offline.
        assertNull(shadowOf((Application) app).getNextStartedActivity());
    }

    /** Before any download there is no start page: the screen still opens, a game result changes nothing, home leads to the first page. */
    @Test
    public void aScreenWithoutContent() throws Exception {
        // No firstPage call here, so nothing has been downloaded and the database holds no
        // content.
        MyContentViewActivity empty = Robolectric.buildActivity(MyContentViewActivity.class).setup().get();
        // A result with RESULT_OK but null data must not crash or navigate.
        empty.onActivityResult(233, Activity.RESULT_OK, null);
        plugin(empty).linkNative("home");
        assertEquals(MyContentViewActivity.class.getName(), shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
    }

    /** With a location the lists sort by distance and keep children at one distance, without coordinates or without markup. */
    @Test
    public void withALocationTheListsKeepEveryChild() throws Exception {
        MyContentViewActivity first = firstPage();
        SQLiteDatabase db = DatabaseHandler.getInstance(app).getDb();
        // Four of the rows share 46.5, 19.2, so those children lie at the same distance; 1103 is
        // further north.
        db.execSQL("INSERT INTO gps_coordinates (id, lang, contentId, gpsLat, gpsLng) VALUES (91, 'hu', 1101, 46.5, 19.2),"
                + " (92, 'hu', 1102, 46.5, 19.2), (93, 'hu', 1103, 46.6, 19.2), (94, 'hu', 1021, 46.5, 19.2), (95, 'hu', 1023, 46.5, 19.2)");
        // Clears the start markup of 1103, giving a child with coordinates but no markup.
        db.execSQL("UPDATE contents SET content_start = NULL WHERE id = 1103");
        // Adds 1103 and 1104 as children of 1020. 1104 has no coordinates row, so the list has a
        // child without them.
        db.execSQL("INSERT INTO content_to_content VALUES (1020, 1103, 0, 3), (1020, 1104, 0, 4)");
        // A Location built without coordinates reports 0.0 latitude and longitude, which is still
        // a usable fix here.
        MyLocation.myLocation = new Location("");
        // Static flags read by the list builders switch them to the distance path; each builder
        // has its own flag.
        FirstPageCPList.locationReady = true;
        // Rebuilt after the database changes, so the first page renders from the new rows.
        assertInOrder(html(Robolectric.buildActivity(MyContentViewActivity.class).setup().get()), "Aranyhomok", "Látnivalók", "Események", "Túrák", "Kiemelt programok");
        MyCPList.locationReady = true;
        plugin(first).linkMe("1020");
        // Közlekedés and Egészségügy share a distance and must both stay listed ahead of Túrák.
        assertInOrder(html(follow(MyContentViewActivity.class)), "Közlekedés", "Egészségügy", "Túrák");
    }

    /** A highlighted event with no instance in the app's language gets no card; the pages show the rest. */
    @Test
    public void aHighlightedEventWithoutInstancesGetsNoCard() throws Exception {
        MyContentViewActivity first = firstPage();
        // Removes every instance of event 1, including instance 11 shown on the first page.
        DatabaseHandler.getInstance(app).getDb().execSQL("DELETE FROM event_instances WHERE event_id = 1");
        // A fresh build is needed, since the open first page still holds the old HTML.
        String page = html(Robolectric.buildActivity(MyContentViewActivity.class).setup().get());
        // The page text is the failure message, so a failed check shows what was rendered.
        assertTrue(page, page.contains("Kiemelt programok") && !page.contains("navigateEventContent('11')"));
        plugin(first).linkMe("1020");
        assertTrue(html(follow(MyContentViewActivity.class)).contains("Közlekedés"));
    }
}
