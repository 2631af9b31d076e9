/*
 * Passes debug messages to Android's Log with the same tag and text.
 */
package hu.jalmetra.EContentViewer.cordova;

import android.util.Log;

/** Cordova-style logging. */
public class LOG {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
