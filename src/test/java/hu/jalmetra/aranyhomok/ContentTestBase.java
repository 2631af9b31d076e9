package hu.jalmetra.aranyhomok;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.MySplashActivity;

import static org.robolectric.Shadows.shadowOf;

/** The content screen reached as a user reaches it, and its page driven as the page's scripts and links do. */
public abstract class ContentTestBase extends ServerDataBase {

    /** The first page the splash opens once the first-run download is done. */
    protected MyContentViewActivity firstPage() throws Exception {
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

    protected static String html(Activity a) {
        return shadowOf(web(a.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data;
    }

    /** The page's bridge object, as the page scripts call it. */
    protected static ContentViewActivity.MyPlugin plugin(Activity a) {
        return (ContentViewActivity.MyPlugin) shadowOf(web(a.getWindow().getDecorView())).getJavascriptInterface("MyPlugin");
    }

    /** Taps a link of the page, as the web view hands it to its client. */
    protected static boolean tap(Activity a, String url) {
        WebView w = web(a.getWindow().getDecorView());
        return shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
    }

    /** Taps the clickable view that shows the text (a menu row, a button). */
    protected static boolean clickText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null)
                if (c.hasOnClickListeners()) return c.performClick();
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
