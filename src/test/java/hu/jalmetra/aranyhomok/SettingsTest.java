/*
 * Exercises settings, the about screen and the first page's menu against the test server.
 * settings() opens the menu on a fresh first page, checks that settings was started for a result
 * with code 1001, and builds ActivitySettings from that intent. back() finishes settings and feeds
 * RESULT_OK to the first page, which starts the page checked next. Both helpers share the first
 * and opened fields, so settings() must run before back(). The update tests lower the stored
 * project version to 0, so the server's content counts as newer.
 */
package hu.jalmetra.aranyhomok;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import hu.jalmetra.EContentViewer.Adapters.KeyValueAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.aranyhomok.Activity.ActivityAbout;
import hu.jalmetra.aranyhomok.Activity.ActivitySettings;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings, about and the menu of the first page (issue 13). */
public class SettingsTest extends ContentTestBase {
    /**
     * Set either by settings() or directly by tests that start from firstPage().
     */
    private MyContentViewActivity first;
    /**
     * The intent settings was started with; it is reused to rebuild settings and to answer the
     * first page.
     */
    private ShadowActivity.IntentForResult opened;

    /** Opens the first page's menu and taps the item. */
    private void menu(String item) throws Exception {
        first.findViewById(R.id.btnMenu).performClick();
        // clickText must find and click the item's text in the open menu, or the test fails.
        assertTrue(clickText(first.getWindow().getDecorView(), item));
    }

    /** Settings opened from the first page's menu. */
    private ActivityController<ActivitySettings> settings() throws Exception {
        first = firstPage();
        menu(app.getString(R.string.menu_settings));
        opened = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(1001, opened.requestCode);
        return Robolectric.buildActivity(ActivitySettings.class, opened.intent).setup();
    }

    /** Closes settings and hands its result to the first page, which then starts the page it shows next. */
    private MyContentViewActivity back(ActivitySettings s) throws Exception {
        s.finish();
        // Settings must have set RESULT_OK before back() hands that result to the first page.
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        shadowOf(first).receiveResult(opened.intent, Activity.RESULT_OK, null);
        return follow(MyContentViewActivity.class);
    }

    @Test
    public void aboutOpensFromTheMenu() throws Exception {
        first = firstPage();
        menu(app.getString(R.string.menu_about));
        Intent about = shadowOf((Application) app).getNextStartedActivity();
        String shown = screen(Robolectric.buildActivity(ActivityAbout.class, about).setup().get());
        // The about screen must show the app's title text and the version label filled with
        // content version 1.
        assertTrue(shown, shown.contains("Turisztikai útikalauz") && shown.contains(app.getString(R.string.lbl_content_version, 1)));
    }

    @Test
    public void changedLanguageShowsTheFirstPageInIt() throws Exception {
        ActivitySettings s = settings().get();
        Spinner lang = s.findViewById(R.id.spinner_lang);
        KeyValueAdapter langs = (KeyValueAdapter) lang.getAdapter();
        // The spinner entry whose value is "en" is selected, and the content language change is
        // polled below.
        for (int i = 0; i < langs.getCount(); i++) if (langs.getValue(i).equals("en")) lang.setSelection(i);
        waitUntil("English content", () -> "en".equals(ApplicationContext.getContentLang()));
        // The first page reopened after settings must show English content.
        assertTrue(html(back(s)).contains("Golden Sands"));
    }

    @Test
    public void togglesAreKeptAfterReopening() throws Exception {
        ActivityController<ActivitySettings> c = settings();
        // Both toggles are flipped and settings is destroyed. A new settings screen from the same
        // intent must show the flipped states, so they outlive the activity.
        int[] ids = {R.id.cbAutomatedContentUpdate, R.id.cbYesForMobileData};
        boolean[] was = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            MyCheckBox cb = c.get().findViewById(ids[i]);
            was[i] = cb.isChecked();
            cb.performClick();
        }
        c.pause().stop().destroy();
        ActivitySettings again = Robolectric.buildActivity(ActivitySettings.class, opened.intent).setup().get();
        for (int i = 0; i < ids.length; i++) assertEquals(!was[i], ((MyCheckBox) again.findViewById(ids[i])).isChecked());
    }

    @Test
    public void chosenFontSizeIsUsedByTheContentScreen() throws Exception {
        ActivitySettings s = settings().get();
        s.findViewById(R.id.tv120).performClick();
        // Tapping tv120 must set text zoom 120 on the web view of the page opened after settings.
        assertEquals(120, web(back(s).getWindow().getDecorView()).getSettings().getTextZoom());
    }

    @Test
    public void checkWithoutUpdateTellsTheVersion() throws Exception {
        settings().get().findViewById(R.id.btnCheckUpdates).performClick();
        String shown = screen(shownDialog().getWindow().getDecorView());
        // With the stored version unchanged, the dialog must carry msg_content_update_not_found
        // filled with "1".
        assertTrue(shown, shown.contains(String.format(app.getString(R.string.msg_content_update_not_found), "1")));
    }

    @Test
    public void checkWithUpdateDownloadsItWithProgressAfterAPause() throws Exception {
        ActivityController<ActivitySettings> c = settings();
        // The version is lowered after settings opened, and settings is paused and resumed before
        // the check.
        DatabaseHandler.getInstance(app).getDb().execSQL("UPDATE projects SET version = ?", new Object[]{0});
        c.pause().resume();
        c.get().findViewById(R.id.btnCheckUpdates).performClick();
        // btnSend accepts the offer, and the latest dialog after it is the progress dialog.
        shownDialog().findViewById(R.id.btnSend).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil("the new content", () -> {
            // Project 44 in "hu" being back at version 1 means the download stored the content.
            Project p = ProjectDAO.getInstance(app).selectByPriKey(44, "hu");
            return p != null && p.getVersion() == 1;
        });
        ProgressBar bar = progress.findViewById(R.id.progress);
        // The bar must have moved and ended at its maximum.
        assertTrue(bar.getProgress() > 0 && bar.getProgress() == bar.getMax());
    }

    @Test
    public void notificationsSubscribeAndUnsubscribeAtTheServer() throws Exception {
        ActivitySettings s = settings().get();
        // The GCM token is the key under which the server keeps this device's channel
        // registrations.
        String token = MyPreferences.getGCMToken(app);
        MyCheckBox cb = s.findViewById(R.id.cbNotifications);
        cb.performClick();
        // Ticking must register channels "1" and "2" and set the subscribed flag; the second click
        // must empty the registrations and clear the flag.
        waitUntil("registration", () -> server.registrations().getOrDefault(token, Collections.emptySet()).containsAll(java.util.Arrays.asList("1", "2")));
        waitUntil("subscribed", () -> MyPreferences.isPushSubscribed(app));
        cb.performClick();
        waitUntil("no registration", () -> server.registrations().get(token).isEmpty() && !MyPreferences.isPushSubscribed(app));
    }

    @Test
    public void offlineNotificationTickIsPutBackAndNothingIsSent() throws Exception {
        ActivitySettings s = settings().get();
        setNetwork("none");
        MyCheckBox cb = s.findViewById(R.id.cbNotifications);
        cb.performClick();
        // Offline, the tick is undone and a toast names the need for internet.
        assertFalse(cb.isChecked());
        assertEquals(app.getString(R.string.msg_internet_need), ShadowToast.getTextOfLatestToast());
        // The first page's start registers the first channel only; the settings toggle would register them all.
        assertFalse(server.registrations().getOrDefault(MyPreferences.getGCMToken(app), Collections.emptySet()).contains("2"));
    }

    @Test
    public void swipeClosesTheMenuAndOtherPagesGoHome() throws Exception {
        first = firstPage();
        first.findViewById(R.id.btnMenu).performClick();
        View sv = first.findViewById(R.id.menuScrollView);
        // A down at x=10 and an up at x=200 on the menu's scroll view make a rightward swipe.
        // Afterwards the about item can no longer be clicked, so the menu closed.
        sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 10, 0));
        assertFalse(clickText(first.getWindow().getDecorView(), app.getString(R.string.menu_about)));
        // On a page other than the first, the menu button starts the home page, ContentID 1000,
        // instead.
        plugin(first).linkMe("1010");
        follow(MyContentViewActivity.class).findViewById(R.id.btnMenu).performClick();
        Intent home = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(1000, home.getIntExtra("ContentID", 0));
    }

    /** Settings offering the server's content update. */
    private ActivityController<ActivitySettings> offered() throws Exception {
        ActivityController<ActivitySettings> c = settings();
        // Version 0 makes the check that follows offer the server's content.
        DatabaseHandler.getInstance(app).getDb().execSQL("UPDATE projects SET version = ?", new Object[]{0});
        c.get().findViewById(R.id.btnCheckUpdates).performClick();
        return c;
    }

    @Test
    public void finishedUpdateLetsItsWakeLockGo() throws Exception {
        offered();
        shownDialog().findViewById(R.id.btnSend).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The latest wake lock is the download's. It must be held while the download runs and
        // released once the progress dialog closes.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        waitUntil("the update's end", () -> !progress.isShowing());
        assertFalse(lock.isHeld());
    }

    @Test
    public void failedUpdateLetsItsWakeLockGoWhenSettingsClose() throws Exception {
        ActivityController<ActivitySettings> c = offered();
        Dialog offer = shownDialog();
        // The server is stopped before the offer is accepted, so the download fails. Destroying
        // settings afterwards must release the wake lock.
        stopServer();
        offer.findViewById(R.id.btnSend).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        waitUntil("the failure", () -> app.getString(R.string.msg_download_files_failed).contentEquals(message.getText()));
        c.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
