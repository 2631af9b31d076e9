package hu.jalmetra.EContentViewer.Util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/**
 * Gets one device position into the shared static myLocation: the newest last-known fix of the
 * enabled providers (or of the given one), else the first update from any of them. Then onFix
 * runs on the UI thread; onNoFix runs when no provider is enabled or permission is missing.
 */
public class MyLocation {

	public static Location myLocation;

	public MyLocation(final Activity activity, final Runnable onFix, final Runnable onNoFix, String provider) {
		final LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = provider != null ? Collections.singletonList(provider) : lm.getProviders(true);
		try {
			Location best = null;
			for (String p : providers) {
				Location l = lm.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
			if (best != null) {
				myLocation = best;
				if (onFix != null)
					activity.runOnUiThread(onFix);
				return;
			}
			if (!providers.isEmpty()) {
				LocationListener listener = new LocationListener() {
					boolean done;

					@Override
					public void onLocationChanged(Location location) {
						lm.removeUpdates(this);
						if (done)
							return;
						done = true;
						myLocation = location;
						if (onFix != null)
							onFix.run();
					}
				};
				for (String p : providers)
					lm.requestLocationUpdates(p, 0, 0, listener, Looper.getMainLooper());
				return;
			}
		} catch (SecurityException e) {
			// no location permission: fall through to onNoFix
		}
		if (onNoFix != null)
			activity.runOnUiThread(onNoFix);
	}
}
