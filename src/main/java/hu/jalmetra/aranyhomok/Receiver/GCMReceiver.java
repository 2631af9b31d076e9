/*
 * Handles an incoming broadcast by logging its "event" extra under the "gcm" tag. It expects the
 * intent to carry extras.
 */
package hu.jalmetra.aranyhomok.Receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class GCMReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getExtras().getString("message");
        Log.d("gcm", "eventId: "+intent.getExtras().getString("event"));
    }
}
