/*
 * Applies each broadcast's extras to the current DownloadDialog in a fixed order: title, message,
 * max and progress first, then show, then close. Because of that order, one intent can update the
 * dialog and dismiss it in a single step.
 */
package hu.jalmetra.EContentViewer.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hu.jalmetra.EContentViewer.dialog.DownloadDialog;

/** Turns the "receiver" broadcasts of db.Conn into show, title, message, progress and close on the dialog, if one is set. */
public class DownloadReceiver extends BroadcastReceiver {

    /**
     * This stays null until setProgressDialog is called, and broadcasts that arrive before then
     * are dropped.
     */
    private DownloadDialog dialog;

    public void setProgressDialog(DownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (dialog == null) return;
        if (intent.hasExtra("title")) dialog.setDialogTitle(intent.getStringExtra("title"));
        if (intent.hasExtra("message")) dialog.setMessage(intent.getStringExtra("message"));
        if (intent.hasExtra("max")) dialog.setMax(intent.getIntExtra("max", 0));
        if (intent.hasExtra("progress")) dialog.setProgress(intent.getIntExtra("progress", 0));
        // The isShowing check keeps repeated show flags from calling show again on a dialog that
        // is already visible.
        if (intent.getBooleanExtra("show", false) && !dialog.isShowing()) dialog.show();
        if (intent.getBooleanExtra("close", false)) dialog.dismiss();
    }
}
