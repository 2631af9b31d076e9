package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.SparseArray;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

/**
 * The application: one instance (set in onCreate) behind a static API for settings, languages,
 * the app's file tree and network-gated actions.
 */
public abstract class ApplicationContext extends Application {

    private static ApplicationContext instance;
    public static Activity splashActivity;
    /** Directory of the downloaded tour packs; set in onCreate. */
    public static String TOURS_DIR;
    /** Next-page ids of the list pages already built, by parent content id. */
    public static SparseArray<ArrayList<Integer>> parentNextPages = new SparseArray<>();

    private Activity activeActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        TOURS_DIR = getAppPath() + File.separator + "tours";
    }

    /** The screen class that shows content pages. */
    protected abstract Class<?> getContentViewClass();

    public static ApplicationContext getInstance() { return instance; }

    public static Context getAppContext() { return instance; }

    public void setActiveActivity(Activity activity) { activeActivity = activity; }

    /** Makes the app's directory and opens the database; throws when the application is not up. */
    public static void initialize() {
        if (instance == null) throw new Exceptions.ApplicationException("Application not created");
        File dir = new File(getAppPath());
        if (!dir.isDirectory() && !dir.mkdirs()) throw new Exceptions.ApplicationException("Cannot create " + dir);
        DatabaseHandler.getInstance(instance).open();
    }

    private static SharedPreferences sp() { return Prefs.sp(instance); }

    public static String getAppPath() { return instance.getFilesDir().getAbsolutePath() + File.separator + "app"; }

    public static boolean isFirstRun() { return getDefaultProject() <= 0; }

    public static int getDefaultProject() { return ProjectDAO.getInstance(instance).getDefaultProject(); }

    /** The app's build number (manifest versionCode), compared with the framework number on the market. */
    public static String getFWVersion() {
        try {
            return String.valueOf(instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "0";
        }
    }

    public static String getContentLang() { return sp().getString("content_lang", "hu"); }

    public static void setContentLang(String lang) { sp().edit().putString("content_lang", lang).apply(); }

    public static String getAppLang() { return sp().getString("app_lang", "hu"); }

    public static void setAppLang(String lang) { sp().edit().putString("app_lang", lang).apply(); }

    /** Applies the app language to the activity's resources. */
    public static void updateLanguage(Activity activity) {
        Locale locale = new Locale(getAppLang());
        Locale.setDefault(locale);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.setLocale(locale);
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    /** Display name (in its own language) to language code, for the downloaded projects' languages. */
    public static Hashtable<String, String> getAvailableContentLang() {
        Hashtable<String, String> result = new Hashtable<>();
        for (String code : ProjectDAO.getInstance(instance).getLanguages()) {
            Locale l = new Locale(code);
            result.put(l.getDisplayLanguage(l), code);
        }
        return result;
    }

    /** Language code to display name, for the same languages. */
    public static Map<String, String> getAvailableAppLang() {
        Map<String, String> result = new HashMap<>();
        for (String code : ProjectDAO.getInstance(instance).getLanguages())
            result.put(code, new Locale(code).getDisplayLanguage(new Locale(code)));
        return result;
    }

    public static boolean getAutoUpdateCheck() { return Prefs.isAutoUpdate(instance); }

    public static void setAutoUpdateCheck(boolean check) { Prefs.saveAutoUpdate(instance, check); }

    public static boolean isUseMobileData() { return sp().getBoolean("use_mobile_data", false); }

    public static void setUseMobileData(boolean use) { sp().edit().putBoolean("use_mobile_data", use).apply(); }

    public static Class<?> getContentViewActivityClass() { return instance.getContentViewClass(); }

    public static PageFactory getPageFactory() { return PageFactory.getInstance(); }

    /** Start page of the default project in the given language (0 if there is none). */
    public static int getFirstPageId(String lang) {
        Project p = ProjectDAO.getInstance(instance).selectByPriKey(getDefaultProject(), lang);
        return p == null ? 0 : p.getStart_page();
    }

    public static int getFavouritePageId(String lang) { return getIntParam("favourite_page"); }

    /** A project parameter read as an int; 0 when missing or not a number. */
    protected static int getIntParam(String key) {
        ProjectParam pp = ProjectParamDAO.getInstance(instance).selectByKey(key);
        try {
            return pp == null ? 0 : Integer.parseInt(pp.getValue().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getToursDir() { return TOURS_DIR; }

    public static String getGamesDir() { return getAppPath() + File.separator + "games"; }

    public static String getGameDir(int gameId) { return getGamesDir() + File.separator + gameId; }

    public static void createToursDir() { new File(TOURS_DIR).mkdirs(); }

    public static void createGamesDir() { new File(getGamesDir()).mkdirs(); }

    /** Records a tour as downloaded. */
    public static void addTour(int id) { mark("tours", id, true); }

    public static void addGame(int id) { mark("games", id, true); }

    /** Removes a tour's files (id.* and the directory id) and its record. */
    public static void deleteTour(int id) {
        File[] files = new File(TOURS_DIR).listFiles();
        if (files != null)
            for (File f : files)
                if (f.getName().equals(String.valueOf(id)) || f.getName().startsWith(id + ".")) deleteRecursive(f);
        mark("tours", id, false);
    }

    public static void deleteGame(int id) {
        deleteRecursive(new File(getGameDir(id)));
        mark("games", id, false);
    }

    /** True when the game was recorded and its pack is unpacked (game.json is there). */
    public static boolean isGameExists(int id) {
        return sp().getStringSet("games", new HashSet<String>()).contains(String.valueOf(id)) && new File(getGameDir(id), "game.json").exists();
    }

    /** True after addTour until deleteTour, once the pack (its <id>.json) is on the device. */
    public static boolean isTourExists(int id) {
        return sp().getStringSet("tours", new HashSet<String>()).contains(String.valueOf(id)) && new File(TOURS_DIR, id + ".json").exists();
    }

    private static void mark(String key, int id, boolean add) {
        Set<String> ids = new HashSet<>(sp().getStringSet(key, new HashSet<String>()));
        if (add) ids.add(String.valueOf(id)); else ids.remove(String.valueOf(id));
        sp().edit().putStringSet(key, ids).apply();
    }

    /** Deletes a file or a directory tree; true when nothing is left. */
    protected static boolean deleteRecursive(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteRecursive(c);
        return !f.exists() || f.delete();
    }

    public static void showLittleMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void doWithNetOnly(Activity activity, Runnable action) { doWithNetOnly(activity, action, null); }

    /** Runs the action on the UI thread when there is a connection; otherwise shows the message (or "internet needed"). */
    public static void doWithNetOnly(Activity activity, Runnable action, String message) {
        if (Conn.isOnline() > 0) activity.runOnUiThread(action);
        else showLittleMessage(activity, Toolkit.isNullOrEmpty(message) ? activity.getString(R.string.msg_internet_need) : message);
    }
}
