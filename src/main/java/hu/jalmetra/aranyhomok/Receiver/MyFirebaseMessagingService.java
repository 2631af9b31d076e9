/*
 * Handles Firebase Cloud Messaging callbacks. A new registration token is saved with
 * MyPreferences. Each message's "message" text and "event" id from its data map go to
 * Notifications.getNotification.
 */
package hu.jalmetra.aranyhomok.Receiver;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hu.jalmetra.aranyhomok.MyPreferences;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {



    @Override
    public void onNewToken(String token) {
        String tok = FirebaseInstanceId.getInstance().getToken();
        Log.d("token", "new token received");
        MyPreferences.saveGCMToken(this, tok);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        message.getFrom();
        Map<String, String> data = message.getData();
        String body = data.get("message");
        int eventId = 0;
        try{
            // A missing or non-numeric event value leaves eventId at 0, which shows the
            // notification without linking an event.
            eventId = Integer.parseInt(data.get("event"));
        }catch(Exception e){

        }
        Notifications.getNotification(getApplicationContext(),body,eventId);
    }
}
