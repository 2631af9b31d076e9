package hu.jalmetra.EContentViewer.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.Conn;

/**
 * Downloads the events changed since the last event update (0 = all, which replaces every event table) and stores
 * them; onFinish runs on the UI thread whether or not the download worked.
 */
public abstract class NativeEventsDownload extends AsyncTask<Void, Void, Void> {

    private final Context context;

    public NativeEventsDownload(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            long since = Prefs.getLastEventUpdate(context), now = System.currentTimeMillis();
            ContentUpdateDownload2.storeTables(context, Conn.getEvents(since), since == 0);
            Prefs.saveLastEventUpdate(context, now);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onFinish();
    }

    public abstract void onFinish();
}
