package hu.jalmetra.aranyhomok;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;


import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the tour and map tests: pages opened through the app's own links, the web views' bridges, the device's fix. */
public abstract class MapTestBase extends ContentTestBase {

    static WebView web(Activity a) {
        return web(a.getWindow().getDecorView());
    }

    /** The object a web view's page calls under that name. */
    @SuppressWarnings("unchecked")
    static <T> T bridge(Activity a, String name) {
        return (T) shadowOf(web(a)).getJavascriptInterface(name);
    }

    /** The first page after the first-run download, then the page its link opens. */
    MyContentViewActivity open(String contentId) throws Exception {
        plugin(firstPage()).linkMe(contentId);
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
