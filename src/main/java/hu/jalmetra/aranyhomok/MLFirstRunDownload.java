/*
 * Reuses the base content download, passing null as its second argument, and only adds a
 * completion hook: finished calls the listener set last.
 */
package hu.jalmetra.aranyhomok;

import android.app.Activity;

import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload2;

/** The first-run download: the whole project package, with progress on the "receiver" broadcast. */
public class MLFirstRunDownload extends ContentUpdateDownload2 {

    public interface DownloadFinishedListener {
        void onDownloadFinished();
    }

    private DownloadFinishedListener listener;

    public MLFirstRunDownload(Activity activity) {
        super(activity, null);
    }

    public void setDownloadFinishedListener(DownloadFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void finished() {
        // With no listener set, the end of the download goes unreported.
        if (listener != null) listener.onDownloadFinished();
    }
}
