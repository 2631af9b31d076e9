package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Pages.CPEventList;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.cordova.CordovaChromeClient;
import hu.jalmetra.EContentViewer.cordova.CordovaWebView;
import hu.jalmetra.EContentViewer.cordova.CordovaWebViewClient;
import hu.jalmetra.EContentViewer.cordova.LOG;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

/**
 * Content screen: reads the intent, builds the page (loadContentData), loads its HTML into the web
 * view and routes the page's actions (MyPlugin calls and app://action/arg links) to the hooks.
 */
public abstract class ContentViewActivity extends Activity
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private static final String TAG = "ContentViewActivity";
    /**
     * Request code for the barcode scan; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_QR = 234;

    /**
     * 0 when the intent has no ContentID; with 0, mFirstPage becomes true and no default ordering
     * is looked up from the database.
     */
    public int mContentId;
    protected Content mContent;
    protected Project mProject;
    protected PageBase mPage;
    protected Enums.PageType mPageType;
    protected String mLang;
    /**
     * cancelLoadUrl, when set by the time loadPage has built the page, keeps that page from being
     * loaded into the web view; launchedByNotification changes what onBackPressed does.
     */
    protected boolean mFirstPage, listItemsHasGpsCoordinates, cancelLoadUrl, qrCodeNavigated, launchedByNotification;
    /**
     * Ids read from the intent, each 0 when its extra is absent; eventInstanceId is also
     * overwritten by addremoveMyEvent.
     */
    protected int mSightId, mOfferId, mTourId, mNationalValueId, mTourItemId, eventInstanceId, mGameId;
    protected int contentOrderingId, selectedDistance, eventListType;
    protected long eventDay;
    /**
     * selectedCategoryIds and resultListItemIds are null when their extras are absent;
     * oldSelectedCategoryIds is always a separate, non-null list.
     */
    protected ArrayList<Integer> selectedCategoryIds, oldSelectedCategoryIds, resultListItemIds;
    /**
     * Null unless the intent carries "lat"; when it does, a missing "lng" reads as 0.
     */
    protected Location contentPageLocation;
    /**
     * Must be created by init, because onCreate adds the bridges to it right after init returns.
     */
    protected CordovaWebView appView;
    protected LinearLayout root;
    /**
     * Released in onDestroy when set.
     */
    protected MediaPlayer mMPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Extras are read first so every field holds its value before init, loadPage and
        // myPostExecute run.
        getIntentExtras();
        init();
        // The bridges are added before loadPage so the page's scripts can reach them from the
        // first load; "MyPlugin" and "LIST" are the global names the scripts call.
        appView.addJavascriptInterface(new MyPlugin(), "MyPlugin");
        appView.addJavascriptInterface(new ListPlugin(), "LIST");
        loadPage();
        myPostExecute();
    }

    public void getIntentExtras() {
        Intent in = getIntent();
        mContentId = in.getIntExtra("ContentID", 0);
        Serializable pt = in.getSerializableExtra("PageType");
        // A missing extra, or one of another type, falls back to ptContent.
        mPageType = pt instanceof Enums.PageType ? (Enums.PageType) pt : Enums.PageType.ptContent;
        mLang = in.getStringExtra("lang");
        // With no "lang" extra the app language is used.
        if (mLang == null) mLang = ApplicationContext.getAppLang();
        eventInstanceId = in.getIntExtra("EventID", 0);
        mSightId = in.getIntExtra("SightID", 0);
        mOfferId = in.getIntExtra("OfferId", 0);
        mTourId = in.getIntExtra("TourId", 0);
        mGameId = in.getIntExtra("GameId", 0);
        mNationalValueId = in.getIntExtra("NationalValueId", 0);
        mTourItemId = in.getIntExtra("TourItemId", 0);
        resultListItemIds = in.getIntegerArrayListExtra("result_ids");
        selectedCategoryIds = in.getIntegerArrayListExtra("selected_category_ids");
        // A copy of the incoming selection, empty when there is none, so later changes to
        // selectedCategoryIds leave it as it was.
        oldSelectedCategoryIds = selectedCategoryIds == null ? new ArrayList<>() : new ArrayList<>(selectedCategoryIds);
        selectedDistance = in.getIntExtra("selected_distance", 0);
        // Without an explicit ordering a list starts in its own default ordering.
        contentOrderingId = in.hasExtra("content_ordering_id") || mContentId <= 0 ? in.getIntExtra("content_ordering_id", 0)
                : ContentDAO.getInstance(this).selectDefaultOrdering(mContentId, mLang);
        eventListType = in.getIntExtra("eventListType", 0);
        eventDay = in.getLongExtra("eventDay", 0);
        qrCodeNavigated = in.getBooleanExtra("qrcode_navigated", false);
        launchedByNotification = in.getBooleanExtra("EXTRA_LAUNCHED_BY_NOTIFICATION", false);
        if (in.hasExtra("lat")) {
            contentPageLocation = new Location("");
            contentPageLocation.setLatitude(in.getDoubleExtra("lat", 0));
            contentPageLocation.setLongitude(in.getDoubleExtra("lng", 0));
        }
        // True for a missing id or for the default project's start page in mLang; when no project
        // exists getFirstPageId returns 0, so only id 0 counts.
        mFirstPage = mContentId == 0 || mContentId == ApplicationContext.getFirstPageId(mLang);
    }

    /** Builds the page and loads it into the web view; also used to rebuild it in place. */
    private void loadPage() {
        try {
            // Done on each build, including rebuilds through refreshContent, before
            // loadContentData runs.
            ApplicationContext.getPageFactory().setHooks(this);
            loadContentData();
        } catch (Exceptions.PageTypeNotSupportedException | Exceptions.ContentTypeNotSupportedException e) {
            LOG.d(TAG, "page not built: " + e.getMessage());
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        if (mPage != null && !cancelLoadUrl) {
            // The page's base URL lets relative links and resources in the rendered HTML resolve;
            // the history URL is left null.
            appView.loadDataWithBaseURL(mPage.getBaseUrl(), mPage.render(), "text/html", "UTF-8", null);
            appView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds and reloads the page from the current fields in this same screen, without starting
     * a new one.
     */
    public void refreshContent() {
        loadPage();
    }

    public Context getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    /** Cordova-style setting, taken from the intent extras. */
    public boolean getBooleanProperty(String name, boolean defaultValue) {
        // The flag comes from this screen's intent, so a caller sets it by putting a boolean extra
        // of that name.
        return getIntent().getBooleanExtra(name, defaultValue);
    }

    public void initWebSettings(WebSettings settings) {
        // JavaScript is needed for the MyPlugin and LIST bridges and for the page's insert
        // function; file access from file URLs lets locally loaded pages read other local files.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccessFromFileURLs(true);
    }

    public PageBase loadDayEventPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        // Reads mProject, so that must be set before this is called; eventListType and eventDay
        // come from the intent, 0 when absent.
        return new CPEventList(mProject.getEvent_list_page(), mLang, eventListType, eventDay);
    }

    /** Handles a link of the page: true when the web view must not load it itself. */
    public boolean handleUrl(String url) {
        if (url.startsWith("app://")) {
            String[] p = url.substring(6).split("/");
            String[] args = new String[p.length - 1];
            for (int i = 1; i < p.length; i++) args[i - 1] = Uri.decode(p[i]);
            route(p[0], args);
            return true;
        }
        // Returning false lets the web view load these schemes itself.
        if (url.startsWith("file:") || url.startsWith("about:") || url.startsWith("data:")) return false;
        try {
            // Any other link goes to whichever external app handles ACTION_VIEW for it; the method
            // returns true either way, so the web view never loads such a link.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.msg_app_not_found, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    private static int num(String[] a, int i) {
        // Parses an argument only when it is present and made of digits with an optional leading
        // minus, e.g. "12" gives 12, "-3" gives -3, and "abc" or a missing index gives 0.
        return a.length > i && a[i] != null && a[i].matches("-?\\d+") ? Integer.parseInt(a[i]) : 0;
    }

    /** Runs a page action by its JavaScript name (case-insensitive), with its arguments as strings. */
    public void route(String name, String... a) {
        // The first argument as a number; actions that take text (linkNative, showFile) read a[0]
        // directly instead.
        int n = num(a, 0);
        // Locale.ROOT keeps the lowercasing independent of the device locale, so a name such as
        // "linkMe" matches under every language setting.
        switch (name.toLowerCase(Locale.ROOT)) {
            case "linkme": openContent(n); break;
            case "navigatesightcontent": createWithSightContent(n); break;
            case "navigateeventcontent": createWithEventContent(n); break;
            case "navigatetourcontent": createWithTourContent(n); break;
            case "navigatetouritemcontent": createWithTourItemContent(n); break;
            case "navigatenationalvaluecontent": createWithNationalValueContent(n); break;
            case "navigategamecontent": createWithGameContent(n); break;
            case "navigateoffercontent": createWithOfferContent(n); break;
            case "linknative": createWithNative(a.length > 0 ? a[0] : ""); break;
            case "linkorder": createWithLinkOrderType(n); break;
            case "linkfavourite": favouritesHandler(); break;
            case "linkrate": launchRateActivity(); break;
            case "linkparent": linkParent(); break;
            case "linkchildren": linkChildren(); break;
            case "linknavigation": linkNavigation(); break;
            case "linkqrcode": scanQRCode(); break;
            case "touronmap": tourOnMap(n); break;
            case "launchtour": launchTour(n); break;
            case "downloadtour": downloadTour(n); break;
            case "deletetour": deleteTour(n); break;
            case "updatetour": updateTour(n); break;
            // The overload is chosen by argument count, so a level is passed on only when the page
            // supplied a second argument.
            case "launchgame": if (a.length > 1) launchGame(n, num(a, 1)); else launchGame(n); break;
            case "newgame": newGame(n); break;
            case "showscoreboard": showScoreBoard(n, num(a, 1)); break;
            case "downloadgame": downloadGame(n); break;
            case "updategame": updateGame(n); break;
            case "deletegame": deleteGame(n); break;
            case "playaudio": audioHandler(n); break;
            case "showfile": saveOrShowFile(a.length > 0 ? a[0] : ""); break;
            // A nonzero id shows that place; 0, which includes a missing or non-numeric argument,
            // opens the general map.
            case "showonmap": if (n != 0) showOnMap(n); else createWithMap(0); break;
            case "showonrouteplanner": showOnRoutePlanner(n); break;
            // The three numbers are the content id, instance id and list type, each 0 when
            // missing.
            case "addremovemyevent": addremoveMyEvent(n, num(a, 1), num(a, 2)); break;
            // Unknown names are logged and otherwise ignored.
            default: LOG.d(TAG, "unknown page action " + name);
        }
    }

    /** The bridge object the page scripts call; every call runs on the UI thread. */
    public class MyPlugin {
        /**
         * Bridge methods are invoked off the UI thread, so each call is posted there before
         * routing; route lowercases the name, so it needs to agree with the cases in spelling
         * only, not in case.
         */
        private void run(final String name, final String... a) {
            runOnUiThread(() -> route(name, a));
        }
        @JavascriptInterface public void linkMe(String id) { run("linkMe", id); }
        @JavascriptInterface public void navigateSightContent(String id) { run("navigateSightContent", id); }
        @JavascriptInterface public void navigateEventContent(String id) { run("navigateEventContent", id); }
        @JavascriptInterface public void navigateTourContent(String id) { run("navigateTourContent", id); }
        @JavascriptInterface public void navigateTourItemContent(String id) { run("navigateTourItemContent", id); }
        @JavascriptInterface public void navigateNationalValueContent(String id) { run("navigateNationalValueContent", id); }
        @JavascriptInterface public void navigateGameContent(String id) { run("navigateGameContent", id); }
        @JavascriptInterface public void navigateOfferContent(String id) { run("navigateOfferContent", id); }
        @JavascriptInterface public void linkNative(String keyword) { run("linkNative", keyword); }
        @JavascriptInterface public void linkOrder(String ordering) { run("linkOrder", ordering); }
        @JavascriptInterface public void linkFavourite() { run("linkFavourite"); }
        @JavascriptInterface public void linkRate() { run("linkRate"); }
        @JavascriptInterface public void linkParent() { run("linkParent"); }
        @JavascriptInterface public void linkChildren() { run("linkChildren"); }
        @JavascriptInterface public void linkNavigation(String s) { run("linkNavigation", s); }
        @JavascriptInterface public void linkQRCode(String s) { run("linkQRCode", s); }
        @JavascriptInterface public void tourOnMap(String id) { run("tourOnMap", id); }
        @JavascriptInterface public void launchTour(String id) { run("launchTour", id); }
        @JavascriptInterface public void downloadTour(String id) { run("downloadTour", id); }
        @JavascriptInterface public void deleteTour(String id) { run("deleteTour", id); }
        @JavascriptInterface public void updateTour(String id) { run("updateTour", id); }
        @JavascriptInterface public void launchGame(String id) { run("launchGame", id); }
        /**
         * JavaScript calls with two arguments reach this overload, which passes the level on as a
         * second argument.
         */
        @JavascriptInterface public void launchGame(String id, String level) { run("launchGame", id, level); }
        @JavascriptInterface public void newGame(String id) { run("newGame", id); }
        @JavascriptInterface public void showScoreBoard(String id, String level) { run("showScoreBoard", id, level); }
        @JavascriptInterface public void downloadGame(String id) { run("downloadGame", id); }
        @JavascriptInterface public void updateGame(String id) { run("updateGame", id); }
        @JavascriptInterface public void deleteGame(String id) { run("deleteGame", id); }
        @JavascriptInterface public void playAudio(String id) { run("playAudio", id); }
        @JavascriptInterface public void showFile(String url) { run("showFile", url); }
        @JavascriptInterface public void showOnMap(String id) { run("showOnMap", id); }
        @JavascriptInterface public void showOnRoutePlanner(String index) { run("showOnRoutePlanner", index); }
        @JavascriptInterface public void addremoveMyEvent(String contentId, String instId, String listType) {
            run("addremoveMyEvent", contentId, instId, listType);
        }
    }

    /** "LIST": the list pages' infinite scroll asks for the item at index i. */
    public class ListPlugin {
        @JavascriptInterface public void debug(int i) { LOG.d(TAG, "LIST scroll at " + i); }
        /**
         * The lookup and the insert run on the UI thread because they touch mPage and the web
         * view; null or empty HTML inserts nothing.
         */
        @JavascriptInterface public void collectItems(final int i) {
            runOnUiThread(() -> {
                String html = mPage == null ? "" : mPage.getListItemHtml(i);
                // JSONObject.quote turns the HTML into a JavaScript string literal with quotes and
                // line breaks escaped, so insert receives it as a single argument.
                if (html != null && !html.isEmpty()) appView.evaluateJavascript("insert(" + JSONObject.quote(html) + ")", null);
            });
        }
    }

    /** Opens content page id in a new screen; the project's favourite page lists the favourites. */
    public void openContent(int id) {
        Intent i = new Intent(this, ApplicationContext.getContentViewActivityClass());
        i.putExtra("ContentID", id);
        // The id is compared with the favourite_page project parameter; when that parameter is
        // missing or not a number it reads as 0, so only id 0 would open as the favourites list.
        i.putExtra("PageType", id == ApplicationContext.getFavouritePageId(mLang) ? Enums.PageType.ptFavourite : Enums.PageType.ptContent);
        i.putExtra("lang", mLang);
        startActivity(i);
    }

    /** The project's calendar page as the day list (6) or the month calendar (-1) of day ms. */
    private void openEventDay(int listType, long day) {
        Project p = ProjectDAO.getInstance(this).selectByPriKey(ApplicationContext.getDefaultProject(), mLang);
        // Copying the current intent carries over all of its extras; setFlags(0) drops the copied
        // launch flags, and only the content id and the two event extras are replaced.
        Intent i = new Intent(getIntent()).setFlags(0).putExtra("ContentID", p.getCalendar_page());
        i.putExtra("eventListType", listType);
        i.putExtra("eventDay", day);
        startActivity(i);
    }

    /** Base keywords; the app handles its own first and passes the rest here. */
    public void createWithNative(String url) {
        switch (url) {
            case "back": onBackPressed(); break;
            case "home": backToFirstPage(); break;
            case "exit": confirmExitHandler(); break;
            case "categories": categoryHandler(); break;
            case "map": createWithMap(0); break;
            case "list_map": createWithLeafletMap(resultListItemIds); break;
            case "share": shareIt(); break;
            case "favourite": favouritesHandler(); break;
            case "rate": launchRateActivity(); break;
            default:
                // For example, "calendar_123" opens the month calendar for day 123 and
                // "event_day_123" opens the day list, because every non-digit is stripped to get
                // the number; a bare "42" opens content 42. The whole keyword must match, with at
                // least one digit after the underscore.
                if (url.matches("(event_day|calendar)_\\d+")) openEventDay(url.startsWith("calendar") ? -1 : 6, Long.parseLong(url.replaceAll("\\D", "")));
                else if (url.matches("\\d+")) openContent(Integer.parseInt(url));
                else LOG.d(TAG, "unknown native keyword " + url);
        }
    }

    /** An event list's on/off toggle: the instance goes into the device calendar. */
    public void addremoveMyEvent(int contentId, int instanceId, int listType) {
        // The instance id is kept in eventInstanceId before the keyword is dispatched, since
        // createWithNative passes no id on.
        eventInstanceId = instanceId;
        createWithNative("addToCalendar");
    }

    private void scanQRCode() {
        try {
            // Calls the ZXing barcode scanner app through its SCAN action; the result comes back
            // to onActivityResult under REQUEST_QR.
            startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_QR);
        } catch (ActivityNotFoundException e) {
            // When no app answers that action, only a message is shown.
            Toast.makeText(this, R.string.msg_app_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled scan and missing data are ignored.
        if (requestCode != REQUEST_QR || resultCode != RESULT_OK || data == null) return;
        // The code carries the content id at its end, e.g. "https://.../page/42" or "42".
        String code = String.valueOf(data.getStringExtra("SCAN_RESULT")).replaceAll("^.*?(\\d+)\\D*$", "$1");
        if (!code.matches("\\d+")) return;
        // The scanned page opens as a plain content page, with qrcode_navigated set so the new
        // screen can tell how it was reached.
        Intent i = new Intent(this, ApplicationContext.getContentViewActivityClass());
        i.putExtra("ContentID", Integer.parseInt(code));
        i.putExtra("PageType", Enums.PageType.ptContent);
        i.putExtra("lang", mLang);
        i.putExtra("qrcode_navigated", true);
        startActivity(i);
    }

    public void launchGame(int gameId) {
        // This version only records the game id.
        mGameId = gameId;
    }

    public void launchGame(int gameId, int levelId) {
        mGameId = gameId;
    }

    public void linkParent() {
        LOG.d(TAG, "linkParent of event instance " + eventInstanceId);
    }

    public void linkChildren() {
        LOG.d(TAG, "linkChildren of event instance " + eventInstanceId);
    }

    public void backToFirstPage() {
        Intent i = new Intent(this, ApplicationContext.getContentViewActivityClass());
        i.putExtra("ContentID", ApplicationContext.getFirstPageId(mLang));
        i.putExtra("PageType", Enums.PageType.ptContent);
        i.putExtra("lang", mLang);
        i.putExtra("qrcode_navigated", false);
        // NEW_TASK together with CLEAR_TASK removes every screen of the task first, so the start
        // page ends up alone and its own Back leads to the exit confirmation; qrcode_navigated is
        // reset.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /** The first page asks before exiting; a notification's page with nothing below goes home. */
    @Override
    public void onBackPressed() {
        // isTaskRoot is true when nothing of this task lies below, so the default would leave the
        // app instead of returning to a page.
        if (mFirstPage) confirmExitHandler();
        else if (launchedByNotification && isTaskRoot()) backToFirstPage();
        else super.onBackPressed();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Called when the player's preparation finishes; playback starts only then.
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // reset returns the player to its idle state so it can take a new source; the page is then
        // told through the javaScriptStop hook.
        mp.reset();
        javaScriptStop();
    }

    @Override
    protected void onDestroy() {
        // Frees the player's resources along with the screen; nothing is released when no player
        // was created.
        if (mMPlayer != null) mMPlayer.release();
        super.onDestroy();
    }

    // Hooks the app implements.
    public abstract void init();
    public abstract void init(CordovaWebView webView, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient);
    public abstract void myPostExecute();
    /**
     * Called by loadPage after the hooks are registered; loadPage renders whatever mPage holds
     * afterwards and loads nothing when mPage is null or cancelLoadUrl is true, and either
     * declared exception is caught there and shown as a message.
     */
    protected abstract void loadContentData() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException;
    public abstract PageBase loadContentPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException;
    public abstract PageBase loadSightPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException;
    public abstract PageBase loadTourPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException;
    public abstract PageBase loadFavouritePage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException;
    public abstract PageBase loadSightListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException;
    public abstract PageBase loadListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException;
    public abstract PageBase loadDynamicListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException;
    public abstract void walkPageHandler();
    public abstract void createWithEventContent(int id);
    public abstract void createWithSightContent(int id);
    public abstract void createWithOfferContent(int id);
    public abstract void createWithTourContent(int id);
    public abstract void createWithGameContent(int id);
    public abstract void createWithTourItemContent(int id);
    public abstract void createWithNationalValueContent(int id);
    public abstract void launchTour(int tourId);
    public abstract void favouritesHandler();
    public abstract void launchRateActivity();
    public abstract void saveOrShowFile(String url);
    public abstract void createWithLinkOrderType(int contentOrderingId);
    public abstract void createWithLeafletMap(ArrayList<Integer> ids);
    public abstract void showOnMapHandler(Content currentContent);
    public abstract void categoryHandler();
    public abstract void showOnListPage(int listId);
    public abstract void downloadTour(int tourId);
    public abstract void downloadGame(int gameId);
    public abstract void deleteTour(int tourId);
    public abstract void updateTour(int tourId);
    public abstract void deleteGame(int gameId);
    public abstract void updateGame(int gameId);
    public abstract void newGame(int gameId);
    public abstract void showScoreBoard(int gameId, int levelId);
    public abstract void tourOnMap(int tourId);
    public abstract void showOnMap(int coordinatesId);
    public abstract void showOnRoutePlannerToCoordinates(int coordinatesId);
    public abstract void contentPageMapHandler();
    public abstract void createWithMap(int contentId);
    public abstract void showOnRoutePlanner(int index);
    public abstract void listPageMapHandler();
    public abstract void linkNavigation();
    public abstract void shareIt();
    public abstract void audioHandler(int contentId);
    public abstract void playAudio();
    public abstract void javaScriptStop();
    public abstract void confirmExitHandler();
    public abstract void loadJavaScript();
    public abstract boolean checkIfListItemsHasGpsCoordinates(int type, String category);
}
