package hu.jalmetra.aranyhomok;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.MySplashActivity;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app to its first page and drives pages as their scripts and links would. */
public abstract class ContentScreenTestBase extends AppTestBase {

    /** The base's reset also drops the Application's own instance: Android made it once, so make it again. */
    @Before
    public void applicationCreated() {
        ((Application) app).onCreate();
    }

    /** The first run: splash, download, then the first page. */
    protected MyContentViewActivity firstPage() throws InterruptedException {
        Robolectric.buildActivity(MySplashActivity.class).setup();
        return follow(MyContentViewActivity.class);
    }

    protected static WebView web(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = web(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    /** The HTML the screen loaded. */
    protected static String html(Activity a) {
        return shadowOf(web(a.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data;
    }

    /** The bridge object the page's scripts call. */
    protected static ContentViewActivity.MyPlugin plugin(Activity a) {
        return (ContentViewActivity.MyPlugin) shadowOf(web(a.getWindow().getDecorView())).getJavascriptInterface("MyPlugin");
    }

    /** Clicks a link of the page: the web view client gets it as the web view would hand it over. */
    protected static void click(Activity a, String url) {
        WebView w = web(a.getWindow().getDecorView());
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
    }

    /** The next intent the app starts (any target). */
    protected static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil("an activity start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
