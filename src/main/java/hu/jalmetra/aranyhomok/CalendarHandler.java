/*
 * Hands the event's name, address, begin and end times and all-day flag to the calendar app that
 * handles ACTION_INSERT; nothing is stored until the user saves it there.
 */
package hu.jalmetra.aranyhomok;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import hu.jalmetra.aranyhomok.db.Bean.MyEvent;

/** Opens the calendar app's "new event" screen filled with an event. */
public class CalendarHandler {

    public static void insertWithIntent(Context context, MyEvent event) {
        // The calendar reads the begin and end extras as milliseconds since the epoch.
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, event.getName())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.getAddress())
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getFrom())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getTo())
                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, event.isAllDay());
        context.startActivity(intent);
    }
}
