package hu.jalmetra.aranyhomok;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.MySplashActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The content screen as a user meets it after the first-run download (issue 6). */
public class ContentScreenTest extends AppTestBase {

    /** The base's reset also drops the Application instance that Android created for this run: set it again. */
    @Before
    public void applicationUp() {
        ((Application) app).onCreate();
    }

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

    /** Order in which the texts appear in s. */
    private static void assertInOrder(String s, String... texts) {
        for (int i = 1; i < texts.length; i++)
            assertTrue(texts[i - 1] + " before " + texts[i], s.indexOf(texts[i - 1]) >= 0 && s.indexOf(texts[i - 1]) < s.indexOf(texts[i]));
    }

    @Test
    public void firstPageShowsItsChildrenWithTheirDistanceMarkersHidden() throws Exception {
        MyContentViewActivity a = firstPage();
        String page = html(a);
        assertInOrder(page, "Aranyhomok", "Látnivalók", "Események", "Szálláshelyek", "Értéktár keresés", "Kiemelt programok");
        // Without a location fix the markers stay in spans the template's style sheet hides.
        String base = shadowOf(web(a.getWindow().getDecorView())).getLastLoadDataWithBaseURL().baseUrl;
        assertTrue(page.contains("<span class=\"distance_hide\">@DISTANCE@</span>"));
        assertTrue(new File(base.substring("file://".length()), "templates/style.css").isFile());
    }

    @Test
    public void childLinkOpensThatPage() throws Exception {
        plugin(firstPage()).linkMe("1010");
        MyContentViewActivity page = follow(MyContentViewActivity.class);
        assertEquals(1010, page.mContentId);
        assertTrue(html(page).contains("Ismertető"));
    }

    @Test
    public void listOrdersByNameAndByTown() throws Exception {
        plugin(firstPage()).linkMe("1030");
        MyContentViewActivity list = follow(MyContentViewActivity.class);
        assertInOrder(html(list), "Borház", "Fenyves", "Homok Panzió");
        assertTrue(tap(list, "app://linkOrder/5095"));
        assertInOrder(html(list), "Fenyves", "Homok Panzió", "Borház");
        plugin(list).linkOrder("-3");
        assertInOrder(html(list), "Borház", "Fenyves", "Homok Panzió");
    }

    @Test
    public void sightFavouriteIsKeptAcrossRestartAndRemoved() throws Exception {
        plugin(firstPage()).navigateSightContent("1");
        MyContentViewActivity sight = follow(MyContentViewActivity.class);
        Intent again = sight.getIntent();
        assertFalse(html(sight).contains("kedvencek-gomb_aktiv"));
        plugin(sight).linkFavourite();
        assertTrue(MyPreferences.isFavouritePage(app, 1));
        MyContentViewActivity restarted = Robolectric.buildActivity(MyContentViewActivity.class, again).setup().get();
        assertTrue(html(restarted).contains("kedvencek-gomb_aktiv"));
        plugin(restarted).linkFavourite();
        assertFalse(html(Robolectric.buildActivity(MyContentViewActivity.class, again).setup().get()).contains("kedvencek-gomb_aktiv"));
    }

    @Test
    public void attachedPdfDownloadsOnceThenOpensFromDisk() throws Exception {
        ResolveInfo reader = new ResolveInfo();
        reader.activityInfo = new ActivityInfo();
        reader.activityInfo.packageName = "pdf.reader";
        reader.activityInfo.name = "Viewer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("application/pdf"), reader);
        plugin(firstPage()).linkMe("1010");
        MyContentViewActivity page = follow(MyContentViewActivity.class);
        plugin(page).showFile("files/ismerteto.pdf");
        Intent[] view = new Intent[1];
        waitUntil("the PDF viewer", () -> (view[0] = shadowOf((Application) app).getNextStartedActivity()) != null);
        File pdf = new File(view[0].getData().getPath());
        assertEquals("application/pdf", view[0].getType());
        assertTrue(pdf.length() > 0);
        setNetwork("none");
        plugin(page).showFile("files/ismerteto.pdf");
        Intent second = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(view[0].getData(), second.getData());
    }
}
