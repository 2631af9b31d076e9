package hu.jalmetra.aranyhomok;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.MySplashActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ToursTest extends AppTestBase {

    @Before
    public void applicationUp() {
        ((Application) app).onCreate();
    }

    static WebView web(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = web(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    static String html(Activity a) {
        return shadowOf(web(a.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data;
    }

    static ContentViewActivity.MyPlugin plugin(Activity a) {
        return (ContentViewActivity.MyPlugin) shadowOf(web(a.getWindow().getDecorView())).getJavascriptInterface("MyPlugin");
    }

    MyContentViewActivity open(String contentId) throws Exception {
        Robolectric.buildActivity(MySplashActivity.class).setup();
        plugin(follow(MyContentViewActivity.class)).linkMe(contentId);
        return follow(MyContentViewActivity.class);
    }

    @Test
    public void explore() throws Exception {
        MyContentViewActivity list = open("1500");
        System.out.println("LIST: " + screen(list));
        plugin(list).navigateTourContent("1");
        MyContentViewActivity tour = follow(MyContentViewActivity.class);
        System.out.println("TOUR: " + html(tour));
        plugin(tour).downloadTour("1");
        System.out.println("DIALOG: " + screen(shownDialog().getWindow().getDecorView()));
    }
}
