/*
 * Drives a download dialog from broadcasts with the action "receiver". Each intent may carry any
 * mix of title, message, max, progress, show and close extras, applied in that order, so one
 * broadcast can set values and also show or close the dialog. The receiver is registered on the
 * application context and is removed only when a close arrives.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * A download dialog driven by the "receiver" progress broadcasts alone: it shows on "show",
 * follows "title", "message", "max" and "progress", and closes (and stops listening) on "close".
 */
public class EventsDownloadDialog extends DownloadDialog {

    public EventsDownloadDialog(Context context) {
        super(context);
        final Context app = context.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.hasExtra("title")) setDialogTitle(intent.getStringExtra("title"));
                if (intent.hasExtra("message")) setMessage(intent.getStringExtra("message"));
                // A max of 0 or less, or a missing max extra, is ignored, so a broadcast cannot
                // reset the bar to an empty range.
                if (intent.getIntExtra("max", 0) > 0) setMax(intent.getIntExtra("max", 0));
                if (intent.hasExtra("progress")) setProgress(intent.getIntExtra("progress", 0));
                if (intent.getBooleanExtra("show", false)) show();
                if (intent.getBooleanExtra("close", false)) {
                    dismiss();
                    // The receiver is unregistered from the same application context it was
                    // registered on; until a close broadcast comes it stays registered.
                    app.unregisterReceiver(this);
                }
            }
        };
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // this app reach it; older versions take no such flag.
        if (Build.VERSION.SDK_INT >= 33) app.registerReceiver(receiver, new IntentFilter("receiver"), Context.RECEIVER_NOT_EXPORTED);
        else app.registerReceiver(receiver, new IntentFilter("receiver"));
    }
}
