/*
 * Checks the cap on the sight list: each of 101 appended copies of the served sights' second row
 * gets a new id and name, the app starts from the splash, and the sight list opened with
 * linkMe("1300") must show the too-much warning dialog and exactly 100 titles.
 */
package hu.jalmetra.aranyhomok;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.MySplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A sight list of more than 100 hits shows the first 100 and warns (the server offers 101 more sights). */
public class SightListCapTest extends ServerDataBase {

    @Test
    public void aListOfMoreThan100SightsShowsTheFirst100AndWarns() throws Exception {
        serve("sights/sights.json", s -> {
            JSONArray rows = new JSONArray(s);
            for (int i = 0; i < 101; i++)
                rows.put(new JSONObject(rows.getJSONObject(1).toString()).put("id", 1000 + i).put("name", "Pince " + (100 + i)));
            return rows.toString();
        });
        Robolectric.buildActivity(MySplashActivity.class).setup();
        ContentTestBase.plugin(follow(MyContentViewActivity.class)).linkMe("1300");
        MyContentViewActivity list = follow(MyContentViewActivity.class);
        assertTrue(screen(shownDialog().getWindow().getDecorView()).contains(app.getString(R.string.warning_too_much)));
        String titles = EventsTest.titles(list);
        // The titles come joined and ended by "|", so splitting gives one part per shown row; 100
        // parts means the rows beyond 100 were dropped.
        assertEquals(100, titles.split("\\|").length);
        assertTrue(titles, titles.startsWith("Homokbucka tanösvény|Pince 100|"));
    }
}
