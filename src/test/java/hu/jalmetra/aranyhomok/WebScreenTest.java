/*
 * Checks WebActivity, the in-app browser for external links. It is opened from a link on a sight
 * page; its help layer shows on the first opening and not on later ones, and its progress dialog
 * goes away with the activity.
 */
package hu.jalmetra.aranyhomok;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.WebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebScreenTest extends ContentTestBase {

    @Test
    public void externalLinkOpensTheWebScreenWithItsHelpOnce() throws Exception {
        plugin(firstPage()).navigateSightContent("1");
        MyContentViewActivity sight = follow(MyContentViewActivity.class);
        // The sight page's html holds the external link, and group 1 is its URL.
        Matcher link = Pattern.compile("href=\"(https://www\\.kecel\\.example/)\"").matcher(html(sight));
        assertTrue(link.find());

        WebActivity web = open(sight, link.group(1));
        // The browser loads exactly the tapped URL.
        assertEquals(link.group(1), shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
        View help = web.findViewById(R.id.rl_layer);
        assertEquals(View.VISIBLE, help.getVisibility());
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap on the help layer.
        help.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        help.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        waitUntil("the help closes", () -> help.getVisibility() == View.GONE);
        web.finish();

        // On a second opening the layer is gone from the start, so the shown-once state outlives
        // the closed activity.
        assertEquals(View.GONE, open(sight, link.group(1)).findViewById(R.id.rl_layer).getVisibility());
    }

    /** A tap on the link: the web view asks its client whether the app handles the URL. */
    private WebActivity open(MyContentViewActivity page, String url) throws InterruptedException {
        // tap must return true; the WebActivity it starts is then returned.
        assertTrue(tap(page, url));
        return follow(WebActivity.class);
    }

    @Test
    public void closingWhileAPageLoadsTakesItsProgressAway() throws Exception {
        String url = "https://www.kecel.example/";
        // Started straight from an intent carrying EXTRA_URL, with no sight page in between.
        ActivityController<WebActivity> c = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra(WebActivity.EXTRA_URL, url)).setup();
        WebView wv = c.get().findViewById(R.id.wv);
        // Calling onPageStarted through the client shows the progress dialog, taken as the latest
        // dialog shown.
        shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Destroying the activity takes the dialog away, and a page start arriving after that does
        // not show it again.
        c.pause().stop().destroy();
        assertFalse(progress.isShowing());
        shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
        assertFalse(progress.isShowing());
    }
}
