/*
 * Runs each start-up path of the splash activity under Robolectric against a local server: each
 * test sets the network state and the served files, starts the splash, answers the dialog it shows
 * and follows into the content activity. Afterwards it checks the stored project version, DAO
 * rows, files, preferences, notifications and wake lock. firstRunDownload() gives later-start
 * cases the stored data of a finished first download at version 1, so they differ only in what the
 * server serves and in the network state.
 */
package hu.jalmetra.aranyhomok;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.MySplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: each branch of MySplashActivity's start against the server stand-in. */
public class SplashTest extends ServerDataBase {

    /**
     * setup() runs create, start, resume and visible, so the start-up work begins at once.
     */
    private MySplashActivity start() {
        return Robolectric.buildActivity(MySplashActivity.class).setup().get();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Reads the stored version of project 44 in Hungarian, the value that an accepted update
     * raises.
     */
    private int version() {
        return ProjectDAO.getInstance(app).selectByPriKey(44, "hu").getVersion();
    }

    @Test
    public void firstRunOnWifiDownloadsEverythingThenOpensTheContent() throws Exception {
        // The activity is only created at first, so a TextWatcher can record every progress text
        // before start-up posts any.
        ActivityController<MySplashActivity> started = Robolectric.buildActivity(MySplashActivity.class).create();
        MySplashActivity splash = started.get();
        TextView progress = splash.findViewById(R.id.tv_progress);
        List<String> shown = new ArrayList<>();
        progress.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        started.start().postCreate(null).resume().visible();
        follow(MyContentViewActivity.class);
        // The watcher must have seen the 100% download text, and the field ends on the sights
        // download text, so the sights step comes after it.
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.msg_downloading) + " 100%"));
        assertEquals(app.getString(R.string.msg_download_sights), progress.getText().toString());
        assertNotNull(ContentDAO.getInstance(app).selectByPriKey(1000, "hu"));
        assertTrue(EventDAO.getInstance(app).selectByPriKey(1, "hu") != null && SightDAO.getInstance(app).selectByIdAndLang(1, "hu") != null);
        // Start-up asks for POST_NOTIFICATIONS, posts notification 0 with its big text, and stores
        // push registration 1.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Üzenet beállítás", shadowOf(nm).getNotification(0).extras.getCharSequence("android.bigText").toString());
        assertEquals(1, Prefs.getPushReg(app));
    }

    @Test
    public void firstRunOnMobileDataAsksWithTheSize() throws Exception {
        setNetwork("mobile");
        start();
        Dialog d = shownDialog();
        // The size arrives after the dialog shows, so the test waits until the message contains
        // "MB" before it accepts.
        waitUntil("the size", () -> text(d, R.id.tv_message).contains("MB"));
        d.findViewById(R.id.bt_again).performClick();
        follow(MyContentViewActivity.class);
        assertEquals(44, ApplicationContext.getDefaultProject());
    }

    @Test
    public void firstRunOfflineOffersWifiSettings() throws Exception {
        setNetwork("none");
        start();
        // Offline, the dialog's settings button opens the Wi-Fi picker, and the app still counts
        // as a first run.
        shownDialog().findViewById(R.id.bt_settings).performClick();
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertTrue(ApplicationContext.isFirstRun());
    }

    @Test
    public void laterStartOnlineOffersTheServersUpdate() throws Exception {
        firstRunDownload();
        // Raising the served version from 1 to 2 makes the splash offer an update, and accepting
        // it stores version 2.
        serve("projects.json", s -> s.replace("\"version\": 1", "\"version\": 2"));
        start();
        Dialog d = shownDialog();
        assertTrue(text(d, R.id.textView).startsWith("Új tartalom"));
        d.findViewById(R.id.btnSend).performClick();
        follow(MyContentViewActivity.class);
        assertEquals(2, version());
    }

    /** The update taken on mobile data, as any update, clears the downloaded tours, games and game saves. */
    @Test
    public void laterStartOnMobileDataAsksBeforeTheUpdate() throws Exception {
        firstRunDownload();
        serve("projects.json", s -> s.replace("\"version\": 1", "\"version\": 2"));
        // A tour file, a game file and a game save are created before the update, so their removal
        // can be checked.
        File tour = new File(ApplicationContext.getToursDir(), "1.gpx"), game = new File(MyApplicationContext.getGamesDir(), "1.json");
        tour.getParentFile().mkdirs();
        game.getParentFile().mkdirs();
        assertTrue(tour.createNewFile() && game.createNewFile());
        MyPreferences.saveGameSaves(app, List.of(new GameState()));
        setNetwork("mobile");
        start();
        // Accepting the update on mobile data shows the mobile data dialog, and the download runs
        // only after that dialog is confirmed.
        shownDialog().findViewById(R.id.btnSend).performClick();
        Dialog mobile = shownDialog();
        assertEquals(app.getString(R.string.title_mobile_data), text(mobile, R.id.tv_title));
        mobile.findViewById(R.id.bt_again).performClick();
        follow(MyContentViewActivity.class);
        assertEquals(2, version());
        assertFalse(tour.exists() || game.exists());
        assertTrue(Prefs.getGameStates(app).isEmpty());
    }

    @Test
    public void newerAppOnTheMarketIsOfferedAndLaterRefreshesTheData() throws Exception {
        firstRunDownload();
        // A higher max_framework_on_market shows the new-app dialog; btn2 goes on to the content,
        // and sight 1 is still stored.
        serve("projects.json", s -> s.replace("\"max_framework_on_market\": 1", "\"max_framework_on_market\": 2"));
        start();
        Dialog d = shownDialog();
        assertEquals(app.getString(R.string.new_app_on_market_title), text(d, R.id.tvTitle));
        d.findViewById(R.id.btn2).performClick();
        follow(MyContentViewActivity.class);
        assertNotNull(SightDAO.getInstance(app).selectByIdAndLang(1, "hu"));
    }

    @Test
    public void laterStartOfflineOpensTheContentAtOnce() throws Exception {
        firstRunDownload();
        setNetwork("none");
        // Offline, a later start shows no dialog and the content activity follows directly.
        start();
        follow(MyContentViewActivity.class);
    }

    @Test
    public void laterStartWithTheServerStoppedGoesOnToTheContent() throws Exception {
        firstRunDownload();
        // With the server stopped, start-up still reaches the content, and the stored version
        // stays 1.
        stopServer();
        start();
        follow(MyContentViewActivity.class);
        assertEquals(1, version());
    }

    @Test
    public void newTokenRegistersEveryChannelWhenPushIsSubscribed() throws Exception {
        firstRunDownload();
        MyPreferences.setPushSubscribed(app, true);
        start();
        String token = FirebaseInstanceId.getInstance().getToken();
        // Registration is asynchronous; the test waits until the server holds channels 1 and 2 for
        // this token, and the token must then be saved.
        waitUntil("registrations", () -> Set.of("1", "2").equals(server.registrations().get(token)));
        assertEquals(token, MyPreferences.getGCMToken(app));
    }

    @Test
    public void retryAfterNoConnectionRunsTheActionOnceOnline() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] ran = {false};
        setNetwork("none");
        // The offline check shows a dialog instead of running the action; with the network back,
        // its retry button runs it.
        MyApplicationContext.doWithCheckNetDialog(a, () -> ran[0] = true);
        Dialog d = shownDialog();
        setNetwork("wifi");
        d.findViewById(R.id.bt_again).performClick();
        assertTrue(ran[0]);
    }

    @Test
    public void splashLetsItsWakeLockGoWhenDestroyed() throws Exception {
        setNetwork("none");
        ActivityController<MySplashActivity> c = Robolectric.buildActivity(MySplashActivity.class).setup();
        // setup() acquires the wake lock, and destroy() must release it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        c.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Once the content opens, back leaves the app; notifications refused before are not asked for again. */
    @Test
    public void openedContentEndsTheSplashAndARefusedNotificationIsNotAskedAgain() throws Exception {
        // A true rationale marks notifications as refused before, so the splash must request no
        // permission, and it finishes once the content opens.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        MySplashActivity splash = start();
        follow(MyContentViewActivity.class);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getLastRequestedPermission());
    }
}
