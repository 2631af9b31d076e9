package hu.jalmetra.aranyhomok.Util;

import android.app.Activity;

import hu.jalmetra.EContentViewer.Util.MyLocation;

/**
 * The app's name for the library locator; MyMyLocation.myLocation is the same static as
 * MyLocation.myLocation.
 */
public class MyMyLocation extends MyLocation {

	public MyMyLocation(Activity activity, Runnable onFix, Runnable onNoFix, String provider) {
		super(activity, onFix, onNoFix, provider);
	}
}
