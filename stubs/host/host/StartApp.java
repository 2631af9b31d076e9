// The host's part of starting the app, as Android does it on a device, and no more: it starts the content server
// stand-in, launches the manifest's LAUNCHER activity under Robolectric, runs the main looper and background work,
// follows each activity that the app starts, prints what each screen shows (texts, dialogs, the page the web view
// loaded) and writes a PNG of each screen under target/screens/. Started by the README's start command.
// -Dnetwork=wifi|mobile|none chooses the device's connection (default wifi); -Dseconds=N how long it runs at most.
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import server.ContentServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static ContentServer server;
    private int screens;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start(0);
        System.setProperty("server.url", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Sets the device's connection as Android reports it: "wifi", "mobile" or "none". */
    public static void setNetwork(String kind) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = "none".equals(kind) ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                "mobile".equals(kind) ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void start() throws Exception {
        setNetwork(System.getProperty("network", "wifi"));
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        Activity current = launch(main.setClassName(app, launchers.get(0).activityInfo.name));
        long deadline = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 60);
        String shown = "";
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 4000) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                List<ResolveInfo> own = app.getPackageManager().queryIntentActivities(next, 0);
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    // The activity being left is not paused, stopped or kept on a back stack here,
                    // unlike Android, which pauses it when the next one starts and brings it back
                    // when the new one finishes; if the current activity finishes, the loop keeps
                    // reading its window.
                    current = launch(next);
                } else if (!own.isEmpty() && own.get(0).activityInfo.packageName.equals(app.getPackageName())) {
                    current = launch(next.setClassName(app, own.get(0).activityInfo.name));
                } else {
                    // An intent that resolves to another package is only printed and never
                    // started, whereas Android would open that app's activity.
                    System.out.println("== outside the app: " + next + " " + next.getExtras());
                }
                quietSince = System.currentTimeMillis();
                continue;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView();
            String now = describe(top);
            if (!now.equals(shown)) {
                shown = now;
                print(top == current.getWindow().getDecorView() ? current.getClass().getSimpleName() : "dialog over " + current.getClass().getSimpleName(), now, top);
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }

    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== start " + cls.getSimpleName() + " " + intent.getExtras());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private void print(String title, String text, View root) throws Exception {
        String name = String.format("%02d-%s", ++screens, title.replace(' ', '_'));
        System.out.println("== screen " + name + "\n" + text);
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The visible texts of a view tree and the page its web views loaded. */
    public static String describe(View root) {
        StringBuilder sb = new StringBuilder();
        describe(root, sb);
        return sb.toString();
    }

    private static void describe(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  [").append(v.getClass().getSimpleName()).append("] ").append(((TextView) v).getText()).append('\n');
        } else if (v instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) v);
            ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
            String html = page != null ? page.data : web.getLastLoadedUrl();
            String text = html == null ? "" : html.replaceAll("(?s)<(script|style)[^>]*>.*?</\\1>|<span class=\"distance_hide\">[^<]*</span>", " ").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            sb.append("  [web page").append(page != null ? " at " + page.baseUrl : "").append("] ")
                    .append(text.length() > 700 ? text.substring(0, 700) + "..." : text).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), sb);
        }
    }
}
