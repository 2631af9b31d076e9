package hu.jalmetra.aranyhomok;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;

import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.MySplashActivity;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app and taps page buttons through the bridge the page scripts call. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ScreensTestBase extends AppTestBase {

    /** The base's reset drops the Application's own instance too; a fresh process creates it again. */
    @Before
    public void processStart() {
        ((Application) app).onCreate();
    }

    protected MyContentViewActivity firstPage() throws InterruptedException {
        Robolectric.buildActivity(MySplashActivity.class).setup();
        return follow(MyContentViewActivity.class);
    }

    /** What the page's onClick="action('args')" does: MyPlugin.action(args); then the screen it opens. */
    protected <T extends Activity> T tap(Activity page, Class<T> next, String action, String... args) throws Exception {
        Object plugin = shadowOf(web(page.getWindow().getDecorView())).getJavascriptInterface("MyPlugin");
        for (Method m : plugin.getClass().getMethods())
            if (m.getName().equals(action) && m.getParameterCount() == args.length) m.invoke(plugin, (Object[]) args);
        return follow(next);
    }

    protected static WebView web(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = web(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }
}
