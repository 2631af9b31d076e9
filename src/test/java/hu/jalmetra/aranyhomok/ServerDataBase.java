package hu.jalmetra.aranyhomok;

import android.app.Activity;

import org.json.JSONArray;
import org.junit.After;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.Stream;

import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.aranyhomok.AsyncTasks.SightsDownload;
import server.ContentServer;

/**
 * Runs the downloads as the splash joins them, and lets a test change what the server offers: Conn reads the
 * server URL once, so a changed copy of the sample data is served on the same port and the sample comes back after.
 */
public abstract class ServerDataBase extends AppTestBase {
    protected interface Edit {
        String apply(String text) throws Exception;
    }

    private Path copy;
    private boolean changed, stopped;

    @After
    public void restoreServer() {
        if (changed) restart(Paths.get("stubs/server/data"));
    }

    /** Sets field of the rows whose key has the value. */
    protected static Edit set(String key, Object value, String field, String to) {
        return s -> {
            JSONArray rows = new JSONArray(s);
            for (int i = 0; i < rows.length(); i++)
                if (rows.getJSONObject(i).get(key).equals(value)) rows.getJSONObject(i).put(field, to);
            return rows.toString();
        };
    }

    /** An update time an hour from now, as the server's data writes it. */
    protected static String later() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600000));
    }

    /** Stops the server; the sample comes back after the test. */
    protected void stopServer() {
        server.stop();
        changed = stopped = true;
    }

    /** Serves a copy of the sample data with file (relative to the data dir) changed by edit. */
    protected void serve(String file, Edit edit) throws Exception {
        if (copy == null) {
            copy = Files.createTempDirectory("data");
            Path from = Paths.get("stubs/server/data");
            try (Stream<Path> files = Files.walk(from)) {
                for (Path f : (Iterable<Path>) files::iterator)
                    if (!f.equals(from)) Files.copy(f, copy.resolve(from.relativize(f).toString()));
            }
        }
        Path f = copy.resolve(file);
        Files.writeString(f, edit.apply(Files.readString(f)));
        changed = true;
        restart(copy);
    }

    private void restart(Path data) {
        if (!stopped) server.stop();
        server = ContentServer.start(URI.create(System.getProperty("server.url")).getPort(), data);
        stopped = false;
    }

    protected void firstRunDownload() throws InterruptedException {
        boolean[] done = {false};
        MLFirstRunDownload d = new MLFirstRunDownload(Robolectric.buildActivity(Activity.class).setup().get());
        d.setDownloadFinishedListener(() -> done[0] = true);
        d.execute();
        waitUntil("first-run download", () -> done[0]);
    }

    /** The refresh chain's downloads: events since the last event update, then SightsDownload since the last sight update. */
    protected void refreshData() throws InterruptedException {
        boolean[] done = {false, false};
        new NativeEventsDownload(app) {
            @Override
            public void onFinish() { done[0] = true; }
        }.execute();
        waitUntil("events", () -> done[0]);
        new SightsDownload(app, Toolkit.dateStringFromLong(Prefs.getLastSightUpdate(app), null)) {
            @Override
            public void onFinish() { done[1] = true; }
        }.execute();
        waitUntil("sights", () -> done[1]);
    }
}
