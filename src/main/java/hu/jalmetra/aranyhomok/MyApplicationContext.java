/*
 * Extends the shared ApplicationContext with app-wide lookups and state: the content activity
 * class, screen size, emptying of the tours and games folders, a network gate for downloads, page
 * ids, and static slots through which one screen passes the chosen sight, event, tour, tour item
 * or game level to the next. Event page ids come from the default project's row in the project
 * table; the other ids come from getIntParam by a fixed key. The selection slots are plain
 * statics, so they live only as long as the process and hold the last value set.
 */
package hu.jalmetra.aranyhomok;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import java.io.File;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.dialog.NetCheckDialog3;

/**
 * The app's Application: page ids from the downloaded project's parameters, the items the open
 * pages selected, and the network check before downloads.
 */
public class MyApplicationContext extends ApplicationContext {

    /**
     * Set by the screen that opens a detail page and read by that page; null until first set.
     */
    private static Sight selectedSight;
    private static Event selectedEvent;
    private static Tour selectedTour;
    private static TourItem selectedTourItem;
    private static int selectedGameLevel;

    @Override
    protected Class<?> getContentViewClass() { return MyContentViewActivity.class; }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenDimension() {
        // Pixels from the current display metrics, so width and height follow the present
        // orientation.
        DisplayMetrics dm = getAppContext().getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static void emptyToursDir() { emptyDir(new File(getToursDir())); }

    public static void emptyGamesDir() { emptyDir(new File(getGamesDir())); }

    /**
     * Deletes what the folder holds but keeps the folder; listFiles gives null when the folder is
     * missing or not a directory, and then nothing happens.
     */
    private static void emptyDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) deleteRecursive(f);
    }

    /**
     * Runs the action on Wi-Fi, or on mobile data when allowed. Otherwise mobile data asks first
     * (download / Wi-Fi / exit) and no connection offers again / settings / exit.
     */
    public static void doWithCheckNetDialog(final Activity activity, final Runnable action) {
        // As used here, 1 runs the action at once, 2 runs it only when mobile data use is allowed
        // and otherwise asks first, and any other value is treated as no connection.
        int online = Conn.isOnline();
        if (online == 1 || (online == 2 && isUseMobileData())) {
            action.run();
        } else if (online == 2) {
            // Choosing download runs the action on mobile data for this call only; the stored
            // mobile data setting is left as it is.
            NetCheckDialog2 dialog = new NetCheckDialog2(activity) {
                @Override
                public void onSettings() { activity.startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK)); }

                @Override
                public void onExit() { dismiss(); }

                @Override
                public void onDownload() { action.run(); }
            };
            dialog.setDialogMessage(R.string.msg_mobile_data);
            dialog.show();
        } else {
            // Again re-enters this method, so a restored connection passes the same checks and the
            // action may run well after the first call returned.
            new NetCheckDialog3(activity) {
                @Override
                public void onAgain() { doWithCheckNetDialog(activity, action); }

                @Override
                public void onSettings() { activity.startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK)); }
            }.show();
        }
    }

    private static Project project(String lang) {
        // Reads the default project in the given language; null when none is stored, which the two
        // event getters turn into 0.
        return ProjectDAO.getInstance(getAppContext()).selectByPriKey(getDefaultProject(), lang);
    }

    public static int getEventPageId(String lang) { Project p = project(lang); return p == null ? 0 : p.getEvent_page(); }

    public static int getEventListPageId(String lang) { Project p = project(lang); return p == null ? 0 : p.getEvent_list_page(); }

    /**
     * Each of these reads one integer parameter by a fixed key through getIntParam, not through
     * the project row used for the event ids.
     */
    public static int getSightPage(String lang) { return getIntParam("sight_page"); }

    public static int getSightListPage(String lang) { return getIntParam("sight_list_page"); }

    public static int getSightListItem(String lang) { return getIntParam("sight_list_item"); }

    public static int getNationalValuePage(String lang) { return getIntParam("national_value_page"); }

    public static int getNationalValueListPage(String lang) { return getIntParam("national_value_list_page"); }

    public static int getNationalValueListItem(String lang) { return getIntParam("national_value_list_item"); }

    public static int getOfferPage(String lang) { return getIntParam("offer_page"); }

    public static int getTourPage(String lang) { return getIntParam("tour_page"); }

    public static int getToursListPage(String lang) { return getIntParam("tours_list_page"); }

    public static int getTourListItem(String lang) { return getIntParam("tour_list_item"); }

    public static int getTourItemPage(String lang) { return getIntParam("tour_item_page"); }

    public static int getTourItemsListPage(String lang) { return getIntParam("tour_items_list_page"); }

    public static int getTourItemListItem(String lang) { return getIntParam("tour_item_list_item"); }

    public static int getGamePage(String lang) { return getIntParam("game_page"); }

    public static int getGameListPage(String lang) { return getIntParam("game_list_page"); }

    public static int getGameListItem(String lang) { return getIntParam("game_list_item"); }

    public static int getHistoryListPage(String lang) { return getIntParam("history_list_page"); }

    public static int getTouristProvidersListPage(String lang) { return getIntParam("tourist_providers_list_page"); }

    public static int getTownListItem(String lang) { return getIntParam("town_list_item"); }

    /** Default ordering id of the content lists. */
    public static int getDefaultOrdering(String lang) { return getIntParam("default_ordering"); }

    /** Default ordering id of the event lists. */
    public static int getEsemenyekAlapRendezes(String lang) { return getIntParam("esemenyek_alap_rendezes"); }

    /** Default ordering id of the sight lists. */
    public static int getLatnivalokAlapRendezes(String lang) { return getIntParam("latnivalok_alap_rendezes"); }

    /** The dynamic list page that holds the event orderings. */
    public static int getEsemenyekDinamikusListalap(String lang) { return getIntParam("esemenyek_dinamikus_listalap"); }

    public static Sight getSelectedSight() { return selectedSight; }

    public static void setSelectedSight(Sight sight) { selectedSight = sight; }

    public static Event getSelectedEvent() { return selectedEvent; }

    public static void setSelectedEvent(Event event) { selectedEvent = event; }

    public static Tour getSelectedTour() { return selectedTour; }

    public static void setSelectedTour(Tour tour) { selectedTour = tour; }

    public static TourItem getSelectedTourItem() { return selectedTourItem; }

    public static void setSelectedTourItem(TourItem item) { selectedTourItem = item; }

    /**
     * 0 until a level is chosen.
     */
    public static int getSelectedGameLevel() { return selectedGameLevel; }

    public static void setSelectedGameLevel(int levelId) { selectedGameLevel = levelId; }
}
