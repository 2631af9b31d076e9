package hu.jalmetra.aranyhomok;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import host.StartApp;
import hu.jalmetra.EContentViewer.ApplicationContext;
import server.ContentServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the device would against the content server stand-in, which one JVM starts once on a free port of
 * 127.0.0.1 (Conn reads "server.url" once). Each test starts from a fresh install: the singletons that hold the
 * previous test's database and files are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ContentServer server;

    protected Context app;

    @Before
    public void freshInstall() throws Exception {
        if (server == null) {
            server = ContentServer.start(0);
            System.setProperty("server.url", server.getUrl());
        }
        resetSingletons();
        ApplicationContext.parentNextPages.clear();
        // The push token lives as long as the process: the server forgets what earlier tests registered with it.
        server.registrations().clear();
        server.ratings().clear();
        app = RuntimeEnvironment.getApplication();
        setNetwork("wifi");
    }

    private static void resetSingletons() throws Exception {
        Path classes = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(classes.resolve("hu/jalmetra"))) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = classes.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> c = Class.forName(name, false, AppTestBase.class.getClassLoader());
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Android created this run's Application already: its own instance stays.
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !Application.class.isAssignableFrom(c)
                            && (f.getType() == c || f.getType() == Location.class || f.getType().getName().endsWith("DatabaseHandler"))) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        }
    }

    /** The device's connection as Android reports it: "wifi", "mobile" or "none". */
    protected static void setNetwork(String kind) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = "none".equals(kind) ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                "mobile".equals(kind) ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Runs the main looper, letting background work go on, until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Waits for the app to start an activity of the class, and starts it as Android would. */
    protected <T extends Activity> T follow(Class<T> cls) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil("start of " + cls.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) next[0] = i;
            return next[0] != null;
        });
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** The dialog shown last, once one is showing. */
    protected static Dialog shownDialog() throws InterruptedException {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Visible texts of a view tree and the page its web views loaded. */
    protected static String screen(View root) {
        return StartApp.describe(root);
    }

    protected static String screen(Activity a) {
        return screen(a.getWindow().getDecorView());
    }
}
