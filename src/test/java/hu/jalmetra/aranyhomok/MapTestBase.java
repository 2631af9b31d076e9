package hu.jalmetra.aranyhomok;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.robolectric.Robolectric;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.MySplashActivity;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the tour and map tests: pages opened through the app's own links, the web views' bridges, the device's fix. */
public abstract class MapTestBase extends AppTestBase {

    @Before
    public void applicationUp() {
        ((Application) app).onCreate();
    }

    static WebView web(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = web(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    static WebView web(Activity a) {
        return web(a.getWindow().getDecorView());
    }

    static String html(Activity a) {
        return shadowOf(web(a)).getLastLoadDataWithBaseURL().data;
    }

    /** The object a web view's page calls under that name. */
    @SuppressWarnings("unchecked")
    static <T> T bridge(Activity a, String name) {
        return (T) shadowOf(web(a)).getJavascriptInterface(name);
    }

    static ContentViewActivity.MyPlugin plugin(Activity a) {
        return bridge(a, "MyPlugin");
    }

    /** The first page after the first-run download, then the page its link opens. */
    MyContentViewActivity open(String contentId) throws Exception {
        Robolectric.buildActivity(MySplashActivity.class).setup();
        plugin(follow(MyContentViewActivity.class)).linkMe(contentId);
        return follow(MyContentViewActivity.class);
    }

    /** The device knows its position and the app may read it. */
    void deviceAt(double lat, double lng) {
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** The next intent the app started, of any kind. */
    Intent started() throws InterruptedException {
        Intent[] i = new Intent[1];
        waitUntil("a started intent", () -> (i[0] = shadowOf((Application) app).getNextStartedActivity()) != null);
        return i[0];
    }
}
