/*
 * Exercises sight and national value lists and pages in the content activity: lists open by
 * content id through the page plugin, and titles() reads their titles joined by "|". Orderings,
 * the distance and category dialogs, the two search pages with their town dialog, favourites, the
 * last-seen list and the send-message text are each checked against the seeded data. Cases that
 * depend on the device's position set a GPS fix before asking for distance ordering and then wait,
 * because the list changes only after the fix is read.
 */
package hu.jalmetra.aranyhomok;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.NationalValueSearchPage;
import hu.jalmetra.aranyhomok.Activity.SightSearchPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sights and national values: lists and their orderings and filters, pages, search, favourites. */
public class SightsTest extends MapTestBase {

    /**
     * Casts to MyContentViewActivity, so any other activity throws ClassCastException.
     */
    private static String titles(Activity a) {
        return EventsTest.titles((MyContentViewActivity) a);
    }

    /**
     * The content ids used with this are 1300 for the sight list, 1700 for national values, 1040
     * for favourites and 1050 for a town's list.
     */
    private MyContentViewActivity open(Activity from, String contentId) throws Exception {
        plugin(from).linkMe(contentId);
        return follow(MyContentViewActivity.class);
    }

    /** Picks a town in the search page's town dialog, then searches. */
    private static void search(Activity page, String word, String town) throws Exception {
        ((EditText) page.findViewById(R.id.et_search_word)).setText(word);
        // A null town leaves the town dialog closed, so the search uses only the word.
        if (town != null) {
            page.findViewById(R.id.tv_city).performClick();
            RecyclerView rows = shownDialog().findViewById(R.id.rv_regions);
            // The dialog's list gets no layout pass in a test, so it is measured and laid out at
            // 480 by 800 to create its row views; a town whose row falls outside that area is
            // never clicked, and the search then runs without it.
            rows.measure(0, 0);
            rows.layout(0, 0, 480, 800);
            for (int i = 0; i < rows.getChildCount(); i++)
                if (((TextView) rows.getChildAt(i)).getText().toString().equals(town)) rows.getChildAt(i).performClick();
        }
        page.findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void theSightListOrdersByNameTownAndDistanceFromTheDevice() throws Exception {
        MyContentViewActivity list = open(firstPage(), "1300");
        assertEquals("Homokbucka tanösvény|Pincesor|Római katolikus templom|", titles(list));
        // The "-8" ordering moves the church before Pincesor and marks the town button active, and
        // "-3" gives the first order back.
        plugin(list).linkOrder("-8");
        assertEquals("Homokbucka tanösvény|Római katolikus templom|Pincesor|", titles(list));
        assertTrue(html(list).contains("varosok-gomb_aktiv"));
        plugin(list).linkOrder("-3");
        assertEquals("Homokbucka tanösvény|Pincesor|Római katolikus templom|", titles(list));

        // The device needs the fine location grant, an enabled GPS provider and a last known fix
        // before distance ordering can measure. The fix is stamped with the current time, so it is
        // fresh.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.5262);
        here.setLongitude(19.2543);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        plugin(list).linkOrder("-1");
        waitUntil("the nearest first", () -> titles(list).startsWith("Római"));
        assertEquals("Római katolikus templom|Homokbucka tanösvény|Pincesor|", titles(list));
        // The church is nearest, and its distance is shown in metres as "90 m".
        assertTrue(html(list), html(list).contains("<span class=\"distance\">90 m</span>"));
    }

    @Test
    public void aSightPageShowsItsFieldsAndButtonsTheSightsNearItAndBecomesAFavourite() throws Exception {
        MyContentViewActivity first = firstPage();
        plugin(first).navigateSightContent("1");
        MyContentViewActivity sight = follow(MyContentViewActivity.class);
        String page = html(sight);
        // Each expected part, from the title, opening hours, price and links to the gallery,
        // navigation and tour buttons, is asserted on its own, so a failure names the part that is
        // missing.
        for (String part : new String[]{"<h1>Homokbucka tanösvény</h1>", "Egész évben látogatható", "Ingyenes", "href=\"https://www.kecel.example/jegyek\"", "href=\"tel:",
                "href=\"https://www.kecel.example/\"", "linkNative('show_gallery')", "linkNavigation('')", "navigateTourContent"})
            assertTrue(part, page.contains(part));
        // On a sight page "-2" opens the distance dialog; OK with the default distance lists the
        // sights near it, this one first.
        plugin(sight).linkOrder("-2");
        shownDialog().findViewById(R.id.btnOk).performClick();
        assertEquals("Homokbucka tanösvény|Római katolikus templom|", titles(follow(MyContentViewActivity.class)));
        plugin(sight).linkFavourite();
        // The favourite state shows in the URL the page is reloaded with, and the favourites list
        // (1040) then holds the sight.
        assertTrue(shadowOf(web(sight.getWindow().getDecorView())).getLastLoadedUrl().contains("kedvencek-gomb_aktiv"));
        assertEquals("Homokbucka tanösvény|", titles(open(first, "1040")));
    }

    @Test
    public void searchByWordAndTownAndFilterByCategory() throws Exception {
        MyContentViewActivity first = firstPage();
        plugin(first).linkNative("search_page_native#100");
        SightSearchPage search = follow(SightSearchPage.class);
        search(search, "templom", null);
        assertEquals("Római katolikus templom|", titles(follow(MyContentViewActivity.class)));
        // A town with an empty word finds Pincesor, while the church word combined with that town
        // finds nothing: the list still opens, and the no-result dialog shows over it.
        search(search, "", "Soltvadkert");
        assertEquals("Pincesor|", titles(follow(MyContentViewActivity.class)));
        search(search, "templom", "Soltvadkert");
        follow(MyContentViewActivity.class);
        assertTrue(screen(shownDialog().getWindow().getDecorView()).contains(app.getString(R.string.msg_no_result_found)));

        MyContentViewActivity list = open(first, "1300");
        plugin(list).linkNative("categories");
        Dialog categories = shownDialog();
        // The category dialog's ListView is laid out for the same reason as the town list; row 2
        // is the nature category, and choosing it drops the trail from the list.
        ListView rows = categories.findViewById(R.id.list_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals("Természeti értékek", ((TextView) rows.getChildAt(2)).getText().toString());
        rows.getChildAt(2).performClick();
        categories.findViewById(R.id.ok_btn).performClick();
        assertEquals("Pincesor|Római katolikus templom|", titles(list));
    }

    @Test
    public void aNationalValueIsFoundByWordAndTownAndBecomesTheFavourite() throws Exception {
        MyContentViewActivity first = firstPage();
        // The national value list lists both values before any search.
        assertEquals("Kiskunsági homokbuckák|Soltvadkerti bor|", titles(open(first, "1700")));
        plugin(first).linkNative("search_national_values");
        NationalValueSearchPage search = follow(NationalValueSearchPage.class);
        search(search, "bor", "Soltvadkerti Értéktár");
        MyContentViewActivity list = follow(MyContentViewActivity.class);
        assertEquals("Soltvadkerti bor|", titles(list));

        plugin(list).navigateNationalValueContent("2");
        MyContentViewActivity value = follow(MyContentViewActivity.class);
        assertTrue(screen(value), screen(value).contains("Soltvadkerti bor Soltvadkert"));
        plugin(value).linkFavourite();
        // The value's favourite button in the list is marked active under the id "2fav".
        assertTrue(html(open(first, "1700")).contains("id=\"2fav\" class=\"kedvencek-gomb_aktiv"));
        // The favourites list shows the value (linking to its page), not the sight of the same id.
        MyContentViewActivity favourites = open(first, "1040");
        assertEquals("Soltvadkerti bor|", titles(favourites));
        // ShadowDialog.getLatestDialog() must not be showing, so the list with a value in it
        // raises no no-result dialog.
        assertFalse("no \"no result\" dialog over the list", ShadowDialog.getLatestDialog().isShowing());
        assertTrue(html(favourites).contains("onClick=\"navigateNationalValueContent('2')\""));
    }

    @Test
    public void theLastSeenListShowsTheSightsSeenTheLatestFirst() throws Exception {
        MyContentViewActivity first = firstPage();
        // The menu helper works on the first page. With nothing seen yet, the last-seen list shows
        // the no-result dialog.
        MyMenuHelper menu = new MyMenuHelper(first, MyMenuHelper.MenuType.ML_MAINPAGE, first.findViewById(R.id.baseLayout), "hu");
        menu.openLastSeen();
        assertTrue(screen(shownDialog().getWindow().getDecorView()).contains(app.getString(R.string.msg_no_result_found)));
        for (String id : new String[]{"1", "3"}) {
            plugin(first).navigateSightContent(id);
            follow(MyContentViewActivity.class);
        }
        menu.openLastSeen();
        // Sight 1 was seen before sight 3, so sight 3, the church, comes first.
        assertEquals("Római katolikus templom|Homokbucka tanösvény|", titles(follow(MyContentViewActivity.class)));
    }

    /** A tapped distance label is the distance the sights near the page are found within. */
    @Test
    public void theDistanceDialogTakesATappedDistance() throws Exception {
        plugin(firstPage()).navigateSightContent("1");
        MyContentViewActivity sight = follow(MyContentViewActivity.class);
        plugin(sight).linkOrder("-2");
        Dialog distance = shownDialog();
        // The 20 label sets the distance, and the near list receives it as selected_distance in
        // its intent.
        distance.findViewById(R.id.tv20p).performClick();
        distance.findViewById(R.id.btnOk).performClick();
        MyContentViewActivity near = follow(MyContentViewActivity.class);
        assertEquals(20, near.getIntent().getIntExtra("selected_distance", 0));
        assertTrue(titles(near), titles(near).contains("Pincesor|"));
    }

    /** Opened in distance ordering before the device has a fix, the list keeps its order; new categories then apply. */
    @Test
    public void aDistanceOrderedListWithoutAFixThenWithNewCategories() throws Exception {
        firstPage();
        // The list is built directly with distance ordering before any fix exists, so it keeps the
        // name order.
        MyContentViewActivity list = Robolectric.buildActivity(MyContentViewActivity.class,
                new Intent(app, MyContentViewActivity.class).putExtra("ContentID", 1300).putExtra("content_ordering_id", 9999)).setup().get();
        assertEquals("Homokbucka tanösvény|Pincesor|Római katolikus templom|", titles(list));
        deviceAt(46.5262, 19.2543);
        plugin(list).linkNative("categories");
        Dialog categories = shownDialog();
        ListView rows = categories.findViewById(R.id.list_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(2).performClick();
        categories.findViewById(R.id.ok_btn).performClick();
        // After the position is set, applying the category changes the list asynchronously; the
        // remaining rows come in distance order, church first.
        waitUntil("the new categories", () -> !titles(list).contains("Homokbucka"));
        assertEquals("Római katolikus templom|Pincesor|", titles(list));
    }

    /** The sent message of a sight without a town and of a value without an address leaves the missing part out. */
    @Test
    public void sentMessageLeavesOutAMissingTownOrAddress() throws Exception {
        MyContentViewActivity first = firstPage();
        // The town and the address are blanked in the database directly, so the served data stays
        // as it is.
        DatabaseHandler.getInstance(app).getDb().execSQL("UPDATE sights SET city = '' WHERE id = 1");
        DatabaseHandler.getInstance(app).getDb().execSQL("UPDATE national_values SET address = '' WHERE id = 2");
        plugin(first).navigateSightContent("1");
        plugin(follow(MyContentViewActivity.class)).linkNative("sendMessage");
        // The message is the name, address, phone and email lines, each ending in "\n", with no
        // empty line where the town was.
        assertEquals("Homokbucka tanösvény\nHatár út\n+36 78 420 000\ninfo@kecel.example\n",
                EventsTest.nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        plugin(first).navigateNationalValueContent("2");
        plugin(follow(MyContentViewActivity.class)).linkNative("sendMessage");
        // The value's message keeps its name and town and leaves out the address line.
        assertEquals("Soltvadkerti bor\nSoltvadkert\n",
                EventsTest.nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Sights with no address, no name or one category only are listed in the sight list and their town's list; a nameless one opens. */
    @Test
    public void sightsMissingAFieldAreListed() throws Exception {
        // Three edits change one row each: sight 1 loses its address, sight 3 its name, and sight
        // 2 keeps only category 100.
        serve("sights/sights.json", set("id", 1, "address", null));
        serve("sights/sights.json", set("id", 3, "name", null));
        serve("sights/sights.json", set("id", 2, "categories", "[100]"));
        MyContentViewActivity first = firstPage();
        assertTrue(titles(open(first, "1300")).contains("Homokbucka tanösvény|Pincesor|"));
        assertTrue(html(open(first, "1050")).contains("Homokbucka tanösvény"));
        plugin(first).navigateSightContent("3");
        // The nameless sight 3 still opens, and its page shows its address.
        assertTrue(html(follow(MyContentViewActivity.class)).contains("Fő tér 2."));
    }
}
