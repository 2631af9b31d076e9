package hu.jalmetra.aranyhomok;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.WebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebScreenTest extends ScreensTestBase {

    @Test
    public void externalLinkOpensTheWebScreenWithItsHelpOnce() throws Exception {
        MyContentViewActivity sight = tap(firstPage(), MyContentViewActivity.class, "navigateSightContent", "1");
        WebView page = web(sight.getWindow().getDecorView());
        Matcher link = Pattern.compile("href=\"(https://www\\.kecel\\.example/)\"").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());

        WebActivity web = open(page, link.group(1));
        assertEquals(link.group(1), shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
        View help = web.findViewById(R.id.rl_layer);
        assertEquals(View.VISIBLE, help.getVisibility());
        long t = SystemClock.uptimeMillis();
        help.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        help.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        waitUntil("the help closes", () -> help.getVisibility() == View.GONE);
        web.finish();

        assertEquals(View.GONE, open(page, link.group(1)).findViewById(R.id.rl_layer).getVisibility());
    }

    /** A tap on the link: the web view asks its client whether the app handles the URL. */
    private WebActivity open(WebView page, String url) throws InterruptedException {
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        return follow(WebActivity.class);
    }
}
