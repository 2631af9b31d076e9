// Stand-in for Firebase Cloud Messaging's service (push needs Google's servers and Play services, which no machine
// here has). A caller drives it by starting it: an intent carrying a "token" extra delivers a new token, any other
// extras are delivered as a data message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null && extras.containsKey("token")) {
            onNewToken(extras.getString("token"));
        } else if (extras != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) data.put(key, String.valueOf(extras.get(key)));
            onMessageReceived(new RemoteMessage(extras.getString("from", "stand-in"), data));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
