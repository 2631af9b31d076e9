/*
 * Builds and posts app notifications on the "my_channel_id" channel, creating that channel on
 * Android O and later. getNotification serves pushed messages by opening MyContentViewActivity, on
 * the event page when the event has an instance in the app language, over a back stack that starts
 * at the first page from getBackIntent. setNotification posts a text that opens MySplashActivity.
 * The two use notification ids 1 and 0, so each replaces only its own earlier notification, and
 * both play the default notification sound after posting.
 */
package hu.jalmetra.aranyhomok.Receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.MySplashActivity;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.R;

import java.util.ArrayList;

public class Notifications {

        public static void getNotification(Context context, String message, int eventId) {

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent contentPageIntent = new Intent(context, MyContentViewActivity.class);

            Intent backIntent = getBackIntent(context);
            // Only positive ids are looked up, and 0 means no event. If the event has no instance
            // in the app language, the intent targets MyContentViewActivity with only the lang
            // extra.
            if (eventId > 0) {
                contentPageIntent.putExtra("lang", MyApplicationContext.getAppLang());
                EventInstanceDAO eventInstanceDAO = EventInstanceDAO.getInstance(context);
                ArrayList<EventInstance> eventInstances = eventInstanceDAO.selectByEventID(eventId, MyApplicationContext.getAppLang());
                if (!eventInstances.isEmpty()) {

                    contentPageIntent.setClass(context, MyContentViewActivity.class);
                    contentPageIntent.putExtra("ContentID", MyApplicationContext.getEventPageId(MyApplicationContext.getAppLang()));
                    contentPageIntent.putExtra("PageType", Enums.PageType.ptContent);
                    contentPageIntent.putExtra("EventID", eventInstances.get(0).getEventInstanceId());
                    contentPageIntent.putExtra("EXTRA_LAUNCHED_BY_NOTIFICATION", true);
                }
            }


            // Notification channels exist from API 26 (O). Below that this step is skipped and the
            // channel id given to the builder has no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("my_channel_id", "my_channel_name", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel_id");
            builder.setSmallIcon(R.drawable.card_back);
            builder.setContentTitle(context.getString(R.string.application_name));
            builder.setContentText(message);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            builder.setAutoCancel(true);
            builder.setChannelId("my_channel_id");
            // Pattern in milliseconds: wait 100, then vibrate 250.
            builder.setVibrate(new long[]{100, 250});
            // Blue light, on for 500 ms and off for 2000 ms.
            builder.setLights(Color.BLUE, 500, 2000);

            PendingIntent[] intentArray = new PendingIntent[2];
            // getActivities launches backIntent and then contentPageIntent, so Back on the opened
            // page returns to the first page. FLAG_UPDATE_CURRENT keeps an existing pending intent
            // with request code 0 but replaces its extras with these.
            intentArray[0] = PendingIntent.getActivities(context, 0, new Intent[]{backIntent, contentPageIntent}, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(intentArray[0]);
            // A fixed id of 1 makes each pushed message replace the previous one instead of
            // stacking.
            notificationManager.notify(1, builder.build());

            Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        }

        /**
         * Posts tickerText as a high-priority notification that opens MySplashActivity with
         * FLAG_ACTIVITY_CLEAR_TOP. The title comes from R.string.app_name.
         */
        public static void setNotification(Context context, String tickerText, int eventID, int notificationID) {
            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(context);
            Intent intent = new Intent(context, MySplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("my_channel_id", "my_channel_name", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel_id");
            builder.setSmallIcon(R.drawable.card_back);
            builder.setContentTitle(context.getString(R.string.app_name));
            NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
            textStyle.bigText(tickerText);
            builder.setStyle(textStyle);
            // Priority takes effect below API 26. From O on, the channel's IMPORTANCE_HIGH
            // applies.
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setAutoCancel(true);
            builder.setChannelId("my_channel_id");
            builder.setVibrate(new long[]{100, 250});
            builder.setLights(Color.BLUE, 500, 2000);

            // FLAG_IMMUTABLE exists from API 23 (M), so older versions use FLAG_UPDATE_CURRENT
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
            } else {
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
            }
            // Id 0 keeps these apart from pushed notifications under id 1, and each new one
            // replaces the previous one with id 0.
            notificationManager.notify(0, builder.build());
            Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        }

        /**
         * Builds the root of the notification's back stack: the first page in the app language, as
         * a content page. NEW_TASK with CLEAR_TASK clears the existing task, so the stack holds
         * only this page and what is launched above it.
         */
        private static Intent getBackIntent(Context context) {
            Intent backIntent = new Intent(context, MyContentViewActivity.class);
            backIntent.putExtra("ContentID", MyApplicationContext.getFirstPageId(MyApplicationContext.getAppLang()));
            backIntent.putExtra("PageType", Enums.PageType.ptContent);
            backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            backIntent.putExtra("qrcode_navigated", false);
            return backIntent;
        }

}
