/*
 * Startup screen that prepares local content and then hands over to MyContentViewActivity.
 * onCreate forces the Hungarian locale, holds a partial wake lock, initializes the shared
 * application context, refreshes the push token and copies assets, then branches on whether this
 * is the first run. A first run clears preferences and downloads the whole application content.
 * Later runs ask the server which stored projects have updates, then offer the store listing when
 * a newer framework exists, offer a content update, or refresh events and sights. Every completed
 * path starts the content view and finishes this activity, while a broadcast receiver shows
 * download progress as on-screen text.
 */
package hu.jalmetra.aranyhomok.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload2;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.DownloadReceiver;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.ContentUpdateDialog;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog1;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.aranyhomok.AsyncTasks.SightsDownload;
import hu.jalmetra.aranyhomok.MLFirstRunDownload;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.MyConn;
import hu.jalmetra.aranyhomok.MyPreferences;
import hu.jalmetra.aranyhomok.R;
import hu.jalmetra.aranyhomok.Receiver.Notifications;
import hu.jalmetra.aranyhomok.dialog.ML_BaseDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MySplashActivity extends Activity {

    private static final String TAG = "SplashActivity";
    /**
     * Static flag that is true only between onResume and onPause, so other classes can check
     * whether the splash is in the foreground without holding a reference to it.
     */
    public static boolean isVisible = false;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Request code sent with the storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSION_REQUEST_WRITE_EXTERNAL = 123;
    /**
     * Dismissed in onPause if it is showing, so it never outlives the visible activity.
     */
    ProgressDialog loadingDialog;
    public DownloadDialog pd;

    private String progressText;
    private String[] progressTexts;
    private TextView tvProgress;
    /**
     * Partial wake lock acquired in onCreate; it keeps the CPU running even if the screen turns
     * off, but does not keep the screen lit.
     */
    PowerManager.WakeLock mWakeLock;
    BroadcastReceiver progressReceiver;
    /**
     * Holds the last nonzero max received from a progress broadcast, so later broadcasts may send
     * only a progress value and still get a percentage.
     */
    private int mMax;
    public static final String APPLANG = "hu";
    /**
     * Auto-update preference read in onCreate. When it is true, the content view opens only after
     * refreshDataAndStart has downloaded events and sights; otherwise the content view opens
     * directly.
     */
    boolean update;
    private String regid = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"SplashActivity onCreate");

        // requestWindowFeature must run before setContentView, or the framework throws when the
        // content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        // Forces the "hu" locale both as the JVM default and in the resource configuration, so
        // getString and formatting use Hungarian resources whatever the device language is.
        Locale myLocale = new Locale(APPLANG);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        // Keeps the screen on only while this window is visible, unlike the wake lock below, which
        // lasts until onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The class name serves as the wake lock tag, which identifies the lock in system
        // diagnostics.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();

        tvProgress = findViewById(R.id.tv_progress);
        // A third of index 1 of the screen dimension array, moved upward from the text's place. For
        // example, 1920 gives 640, so the text sits 640 px above the bottom.
        int bottomMargin = (int) (MyApplicationContext.getScreenDimension()[1] / 3.0f);
        tvProgress.setTranslationY(-bottomMargin);

        // Turns download broadcasts into on-screen text. A message replaces the stored text, a max
        // updates mMax, and a nonzero progress appends a percentage to the last message.
        progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("message");
                int progress = intent.getIntExtra("progress", 0);
                int max = intent.getIntExtra("max", 0);
                // A zero or missing max keeps the previous value, because getIntExtra falls back
                // to 0 when the extra is absent.
                if(max != 0) {
                    mMax = max;
                }

                // The message is remembered in progressText, so later progress-only broadcasts can
                // repeat it in front of the percentage.
                if(msg != null){
                    progressText = msg;
                    tvProgress.setText(msg);
                }

                // The percentage is truncated, not rounded. For example, progress 30 with mMax 120
                // gives 30 / 120 * 100 = 25, shown as "<message> 25%". Progress 0 leaves just the
                // message on screen.
                if(progress != 0 && mMax != 0) {
                    float percent = (float) progress / mMax * 100;
                    tvProgress.setText(progressText + " " + (int) percent + "%");
                }
            }
        };

        // Static reference through which other classes can reach this activity while it runs.
        ApplicationContext.splashActivity = this;

        // Read once per activity instance; the dialogs' negative-button handlers and the no-update
        // paths use it later.
        update = Prefs.isAutoUpdate(this);

        // If initialization throws, an error dialog is shown, but the rest of onCreate still runs.
        // The activity closes only when the user presses the close button.
        try {
            ApplicationContext.initialize();
            ApplicationContext.getInstance().setActiveActivity(this);
        } catch(Exception ex) {
            new AlertDialog.Builder(this).setMessage(String.format("%s\r\n%s", getString(R.string.err_unknown), ex.getLocalizedMessage()))
                    .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MySplashActivity.this.finish();
                        }
                    }).create().show();
        }

        // Token retrieval is asynchronous, so this does not delay the first-run check that
        // follows.
        registerToFCMIfNeeded();

        // Runs on the main thread, before the first-run check, and copies the bundled assets into
        // the application path reported by ApplicationContext.
        Toolkit.copyAssets(MySplashActivity.this, ApplicationContext.getAppPath());

        if (ApplicationContext.isFirstRun()) {
            firstRun();
        } else {
            notFirstRun();
        }

    }

    /**
     * Clears the progress text and loads the progress string array from resources, ready for the
     * first-run download.
     */
    private void showProgress(){
        tvProgress.setText("");
        progressTexts = getResources().getStringArray(R.array.progress);

    }

    /**
     * Returns true only when write storage permission is already granted; any other check result
     * returns false.
     */
    private boolean hasPermission()
    {
        int permissionCheck = ContextCompat.checkSelfPermission(this
                , Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * The user's answer arrives asynchronously in onRequestPermissionsResult under
     * MY_PERMISSION_REQUEST_WRITE_EXTERNAL.
     */
    private void requestPermission()
    {
        ActivityCompat.requestPermissions(this
                , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                , MY_PERMISSION_REQUEST_WRITE_EXTERNAL);
    }

    /**
     * Opens the app's store listing with an ACTION_VIEW intent; the system chooses which app
     * handles the URL.
     */
    private void openMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=hu.jalmetra.aranyhomok"));
        startActivity(intent);
    }

    private void firstRun() {
        // Clears stored preferences before anything is downloaded, so a first run starts without
        // values left from earlier runs.
        MyPreferences.clear(MySplashActivity.this);
        // Conn.isOnline yields a status code. Status 1 downloads at once, 2 asks first and shows
        // the size, and 0 offers only settings or exit. Any other value does nothing here.
        int online = Conn.isOnline();
        if (online == 1) {

            firstRunDownload();

        } else if (online == 2){

            // Status 2 shows a confirmation dialog. Its download button runs the same
            // firstRunDownload as status 1.
            final NetCheckDialog2 dialog = new NetCheckDialog2(this) {
                @Override
                public void onSettings() {
                    // Opens the system Wi-Fi picker. When the user comes back, onRestart
                    // relaunches the splash, so the network status is checked again.
                    Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                    MySplashActivity.this.startActivity(intent);
                }

                @Override
                public void onExit() {
                    // finish followed by System.exit(0) ends the whole process, not just this
                    // activity.
                    MySplashActivity.this.finish();
                    System.exit(0);
                }

                @Override
                public void onDownload(){
                    firstRunDownload();
                }
            };

            // Conn.getApplicationSize runs off the main thread, and the result is posted back with
            // runOnUiThread because dialog views may only be changed on the main thread. For
            // example, 52428800 bytes becomes 52428800 / 1024 / 1024 = 50.0. The dialog can appear
            // before the size arrives.
            new Thread(new Runnable() {
                public void run() {
                    final float downloadSize = (float) Conn.getApplicationSize() / 1024 / 1024;
                    MySplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setSize(downloadSize);
                        }
                    });
                }
            }).start();
            // show() can throw when the activity's window is no longer valid. The exception is
            // ignored, and then no dialog appears.
            try {
                dialog.show();
            } catch (Exception e){
            }
        }

        else if(online == 0){
            // Status 0 gives no download option; the user can only open the Wi-Fi settings or
            // leave the app.
            NetCheckDialog1 dialog = new NetCheckDialog1(this) {
                @Override
                public void onSettings() {
                    Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                    MySplashActivity.this.startActivity(intent);
                }

                @Override
                public void onExit() {
                    MySplashActivity.this.finish();
                    System.exit(0);
                }
            };

            try {
                dialog.show();
            } catch (Exception ignored){
            }

            return;
        }

    }

    /**
     * Non-first-run start. It checks stored projects for server updates when a connection exists,
     * and otherwise opens the content view from local data.
     */
    private void notFirstRun() {
        int online = Conn.isOnline();
        if(online == 1){

            // Status 1 path. The update check runs in doInBackground, and every dialog or
            // navigation happens in onPostExecute on the main thread.
            new AsyncTask<Void, Void, Void>() {
                long diff;
                ArrayList<ProjectUpdateData> projects;
                ArrayList<Integer> projids = new ArrayList<>();

                @Override
                protected void onPreExecute(){
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // The grouped project ids from the local database are the ones sent to the
                        // server update check.
                        ArrayList<Integer> groupedProjectIds = ProjectDAO.getInstance(MySplashActivity.this).getProjectIdsGrouped();
                        projects = new ArrayList<>();
                        // If checkProjectsUpdate throws ApplicationException, projects stays the
                        // empty list created just above. onPostExecute then takes the last branch
                        // and proceeds as if there were no updates.
                        projects = Conn.checkProjectsUpdate(groupedProjectIds);
                        // projids gathers only the entries the server marks as updateable. Its
                        // emptiness decides between offering a content update and a plain refresh.
                        for(ProjectUpdateData data : projects){
                            if(data.isUpdateable()) projids.add(data.getId());
                        }
                    } catch (Exceptions.ApplicationException ae){
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {

                    // The decision order is a newer framework first, then updateable content, then
                    // a plain refresh or a direct start.
                    if(!projids.isEmpty() && projects != null && !projects.isEmpty()) {
                        // Only the first project's max framework is compared with the app's
                        // framework version. For example, 12 on the market against "11" shows the
                        // store dialog, and 11 against "11" does not.
                        if (projects.get(0).getMaxFrameworkOnMarket() > Integer.parseInt(MyApplicationContext.getFWVersion())) {

                            String title = getString(R.string.new_app_on_market_title);
                            String refresh = getString(R.string.refresh);
                            String cancel = getString(R.string.cancel);

                            ML_BaseDialog mlDialog = new ML_BaseDialog(MySplashActivity.this, title, refresh, cancel) {
                                @Override
                                public void onSend() {
                                    openMarket();
                                }
                                @Override
                                public void onNegativeButtonClicked(){
                                    // Declining the store offer still continues startup: it
                                    // refreshes data if auto-update is on, and otherwise opens the
                                    // content view directly.
                                    if(update) {
                                        refreshDataAndStart();
                                    } else {
                                        Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            };

                            mlDialog.setQuestion(getString(R.string.new_app_on_market_msg));
                            mlDialog.show();
                        }
                        else {
                            // true selects the plain content update dialog in contentUpdate.
                            contentUpdate(projects, true);
                        }
                    }
                    else {
                        // No project is updateable, but the framework check still runs, so a newer
                        // app version is offered even when the content is current.
                        if(projects != null && !projects.isEmpty()) {
                            if(projects.get(0).getMaxFrameworkOnMarket() > Integer.parseInt(MyApplicationContext.getFWVersion())){

                                String title = getString(R.string.new_app_on_market_title);
                                String refresh = getString(R.string.refresh);
                                String cancel = getString(R.string.cancel);

                                ML_BaseDialog mlDialog = new ML_BaseDialog(MySplashActivity.this, title, refresh, cancel) {
                                    @Override
                                    public void onSend() {
                                        openMarket();
                                    }
                                    @Override
                                    public void onNegativeButtonClicked(){
                                        if(update) refreshDataAndStart();
                                        else {
                                            Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                };

                                mlDialog.setQuestion(getString(R.string.new_app_on_market_msg));
                                mlDialog.show();
                            }
                            else {
                                // Content is current and no newer framework exists, so only events
                                // and sights are refreshed, or skipped when auto-update is off.
                                if(update) refreshDataAndStart();
                                else {
                                    Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                        else {
                            if(update) refreshDataAndStart();
                            else {
                                Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }

            }.execute();
        } else if(online == 2){

            // Status 2 path. It uses the same update check, but it passes false to contentUpdate,
            // and with an empty result it opens the content view without any refresh.
            new AsyncTask<Void, Void, Void>() {
                ArrayList<ProjectUpdateData> projects;
                ArrayList<Integer> projids = new ArrayList<>();

                @Override
                protected void onPreExecute(){
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        ArrayList<Integer> groupedProjectIds = ProjectDAO.getInstance(MySplashActivity.this).getProjectIdsGrouped();
                        projects = new ArrayList<>();
                        projects = Conn.checkProjectsUpdate(groupedProjectIds);
                        for(ProjectUpdateData data : projects){
                            if(data.isUpdateable()) projids.add(data.getId());
                        }
                    } catch (Exceptions.ApplicationException ae){
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {

                    if(!projids.isEmpty() && projects != null && !projects.isEmpty()) {
                        if (projects.get(0).getMaxFrameworkOnMarket() > Integer.parseInt(MyApplicationContext.getFWVersion())) {

                            String title = getString(R.string.new_app_on_market_title);
                            String refresh = getString(R.string.refresh);
                            String cancel = getString(R.string.cancel);

                            ML_BaseDialog mlDialog = new ML_BaseDialog(MySplashActivity.this, title, refresh, cancel) {
                                @Override
                                public void onSend() {
                                    openMarket();
                                }
                                @Override
                                public void onNegativeButtonClicked(){
                                    if(update) refreshDataAndStart();
                                    else {
                                        Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            };

                            mlDialog.setQuestion(getString(R.string.new_app_on_market_msg));
                            mlDialog.show();

                        } else {
                            // false makes contentUpdate show the dialog that first checks whether
                            // mobile data may be used.
                            contentUpdate(projects, false);
                        }
                    }
                    else {
                        if(projects != null && !projects.isEmpty()) {
                            if(projects.get(0).getMaxFrameworkOnMarket() > Integer.parseInt(MyApplicationContext.getFWVersion())){

                                String title = getString(R.string.new_app_on_market_title);
                                String refresh = getString(R.string.refresh);
                                String cancel = getString(R.string.cancel);

                                ML_BaseDialog mlDialog = new ML_BaseDialog(MySplashActivity.this, title, refresh, cancel) {
                                    @Override
                                    public void onSend() {
                                        openMarket();
                                    }

                                    @Override
                                    public void onNegativeButtonClicked(){
                                        if(update) refreshDataAndStart();
                                        else {
                                            Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                };

                                mlDialog.setQuestion(getString(R.string.new_app_on_market_msg));
                                mlDialog.show();
                            }
                            else {
                                if(update) refreshDataAndStart();
                                else {
                                    Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                        else {
                            // Unlike the status 1 path, an empty or failed update check here never
                            // triggers refreshDataAndStart.
                            Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }

            }.execute();
        } else if(online == 0){
            // Offline start. It only ensures the event tables exist, so the content view can read
            // them, and opens the content view from what is stored.
            createNewEventTablesIfNeeded();
            stopProgress();
            startActivity(new Intent(MySplashActivity.this, MyContentViewActivity.class));
            finish();
        }
    }

    /**
     * Offers a content update. Inside this method, update is the parameter from notFirstRun, not
     * the auto-update field: true shows the plain dialog, and false shows the dialog that checks
     * mobile-data use.
     */
    private void contentUpdate(ArrayList<ProjectUpdateData> projects, boolean update){

        // Dialog used when update is true. Accepting replaces the content, and choosing later
        // opens the content view unchanged.
        ContentUpdateDialog dialog = new ContentUpdateDialog(this) {
            @Override
            public void onUpdate(){
                // Tour and game directories and the game saves are cleared before the new content
                // is downloaded, so no old files or saves remain next to it.
                MyApplicationContext.emptyToursDir();
                MyApplicationContext.emptyGamesDir();
                MyPreferences.saveGameSaves(MySplashActivity.this, new ArrayList<>());
                MyPreferences.saveGameSaves(MySplashActivity.this, new ArrayList<>());
                // The runnable runs once ContentUpdateDownload2 completes and chains into the
                // event and sight refresh.
                new ContentUpdateDownload2(MySplashActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // Both timestamps are reset to 0. refreshSightsAndStart then builds the
                        // sights download date from 0 rather than from the previous update time.
                        Prefs.saveLastEventUpdate(MySplashActivity.this, 0);
                        Prefs.saveLastSightUpdate(MySplashActivity.this, 0);
                        MySplashActivity.this.refreshDataAndStart();
                    }
                }).execute();
            }
            @Override
            public void onLater(){
                stopProgress();
                Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                startActivity(intent);
                finish();
            }
        };

        if(!update) {
            ContentUpdateDialog mobileDataUpdateDialog = new ContentUpdateDialog(this) {
                @Override
                public void onUpdate() {
                    // When mobile data use is allowed, the update proceeds at once, just as in the
                    // plain dialog.
                    if (ApplicationContext.isUseMobileData()) {
                        MyApplicationContext.emptyToursDir();
                        MyApplicationContext.emptyGamesDir();
                        MyPreferences.saveGameSaves(MySplashActivity.this, new ArrayList<>());
                        MyPreferences.saveGameSaves(MySplashActivity.this, new ArrayList<>());
                        new ContentUpdateDownload2(MySplashActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                Prefs.saveLastEventUpdate(MySplashActivity.this, 0);
                                Prefs.saveLastSightUpdate(MySplashActivity.this, 0);
                                MySplashActivity.this.refreshDataAndStart();
                            }
                        }).execute();
                    } else {

                        // When mobile data use is not allowed, a second confirmation shows the
                        // download size before anything is deleted or downloaded.
                        NetCheckDialog2 netCheckDialog = new NetCheckDialog2(MySplashActivity.this) {
                            @Override
                            public void onDownload() {
                                MyApplicationContext.emptyToursDir();
                                MyApplicationContext.emptyGamesDir();
                                MyPreferences.saveGameSaves(MySplashActivity.this, new ArrayList<>());
                                new ContentUpdateDownload2(MySplashActivity.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        Prefs.saveLastEventUpdate(MySplashActivity.this, 0);
                                        Prefs.saveLastSightUpdate(MySplashActivity.this, 0);
                                        MySplashActivity.this.refreshDataAndStart();
                                    }
                                }).execute();
                            }

                            @Override
                            public void onExit() {
                                MySplashActivity.this.finish();
                                System.exit(0);
                            }

                            @Override
                            public void onSettings() {
                                Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                                startActivity(intent);
                            }
                        };

                        // The size is the first project's size divided by 1024. For example, 2048
                        // gives 2.0. This line reads projects.get(0) without the empty-list guard
                        // used below.
                        netCheckDialog.setSize((float) projects.get(0).getSize() / 1024);

                        try {
                            netCheckDialog.show();
                        } catch (Exception e){
                        }
                    }
                }

                @Override
                public void onLater() {
                    stopProgress();
                    Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                    startActivity(intent);
                    finish();
                }
            };

            // Size and message are filled in only when the project list has entries; otherwise the
            // dialog shows with its defaults.
            if (projects != null && !projects.isEmpty()) {
                mobileDataUpdateDialog.setSize((float) projects.get(0).getSize() / 1024);
                // The update text is chosen by the content language from the first project's
                // update messages.
                mobileDataUpdateDialog.setUpdateMessage(projects.get(0).getUpdateMessages().get(ApplicationContext.getContentLang()));
            }

            try {
                mobileDataUpdateDialog.show();
            } catch (Exception e){
            }

        } else {
            if (projects != null && !projects.isEmpty()) {
                dialog.setSize((float) projects.get(0).getSize() / 1024);
                dialog.setUpdateMessage(projects.get(0).getUpdateMessages().get(ApplicationContext.getContentLang()));
            }
            try {
                dialog.show();
            } catch (Exception e){
            }
        }
    }

    /**
     * Any return from the stopped state, such as coming back from the Wi-Fi settings, starts a
     * fresh splash and finishes this one, so the whole onCreate flow and its network check run
     * again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        startActivity(new Intent(getApplicationContext(), MySplashActivity.class));
        finish();
    }

    /**
     * Calling onRestart directly also calls super.onRestart outside the normal lifecycle, then
     * relaunches the splash the same way.
     */
    public void refresh(){
        onRestart();
    }

    /**
     * Receivers are registered here and unregistered in onPause, so they are active only while the
     * activity is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;

        // From API 33, RECEIVER_NOT_EXPORTED makes the receiver accept only broadcasts sent from
        // within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, new IntentFilter("receiver"), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter("receiver"));
        }
        // Both receivers listen for the same "receiver" action, so each matching broadcast reaches
        // both the download receiver and the progress text handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(progressReceiver, new IntentFilter("receiver"), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(progressReceiver, new IntentFilter("receiver"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;

        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }

        // Each unregister matches a registration in onResume. Unregistering a receiver that is not
        // registered would throw IllegalArgumentException.
        if(receiver != null){
            unregisterReceiver(receiver);
        }
        if(progressReceiver != null){
            unregisterReceiver(progressReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        // The wake lock taken in onCreate lasts as long as this splash.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        super.onDestroy();
    }

    /**
     * Starts the full first-run download with progress text prepared. When the download finishes,
     * the listener chains into the event and sight refresh.
     */
    private void firstRunDownload() {
        showProgress();

        MLFirstRunDownload dlTask = new MLFirstRunDownload(MySplashActivity.this);

        dlTask.setDownloadFinishedListener(new MLFirstRunDownload.DownloadFinishedListener() {
            @Override
            public void onDownloadFinished() {
                refreshDataAndStart();
            }
        });
        dlTask.execute();
    }

    /**
     * Compares the current FCM instance token with the stored one. Only a changed token is saved,
     * and channels are re-registered only when the user is subscribed to push.
     */
    private void registerToFCMIfNeeded() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String token = instanceIdResult.getToken();
                        if (token != null) {
                            if (!MyPreferences.getGCMToken(getApplicationContext()).equals(token)) {
                                MyPreferences.saveGCMToken(getApplicationContext(), token);
                                if (MyPreferences.isPushSubscribed(getApplicationContext())) {
                                    subscribeToPush(token);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Runs on a background thread: it fetches every push channel and registers each one under
     * APPLANG. A null or empty channel list registers nothing.
     */
    private void subscribeToPush(String token) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<PushChannel> channels = MyConn.getAllPushChannels();
                if (channels != null && !channels.isEmpty()) {
                    for (PushChannel pushChannel : channels) {
                        MyConn.registerToChannel(pushChannel, APPLANG);
                    }
                }
                return null;
            }


            @Override
            protected void onPostExecute(Void result) {
            }

        }.execute();
    }

    /**
     * Exceptions are printed and swallowed here and in the two helpers below, so a database error
     * does not stop the startup flow.
     */
    private void createRateTableIfNeeded() {
        try {
            DatabaseHandler.getInstance(MySplashActivity.this).open().createRateTableIfNeeded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createNewEventTablesIfNeeded() {
        try {
            DatabaseHandler.getInstance(MySplashActivity.this).open().createEventsTablesIfNeeded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createNewSightTablesIfNeeded(){
        try {
            DatabaseHandler.getInstance(MySplashActivity.this).open().createSightsTablesIfNeeded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads only events, then opens the content view and finishes, without the sights step.
     */
    private void refreshEventsAndStart(){
        createNewEventTablesIfNeeded();

        Conn.sendTitle(getString(R.string.events));

        new NativeEventsDownload(this) {
            @Override
            public void onFinish() {
                MySplashActivity.this.stopProgress();
                Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                startActivity(intent);
                finish();
            }
        }.execute();
    }

    /**
     * Second stage of refreshDataAndStart. It ensures the sight tables exist and sends progress
     * text before the sights download starts.
     */
    private void refreshSightsAndStart(){

        createNewSightTablesIfNeeded();
        Conn.sendShow();
        Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_sights));
        Conn.sendTitle(getString(R.string.btn_download_sights));

        // The sights download receives the last sight update time turned into a date string; after
        // a content update, this time is 0.
        new SightsDownload(this,Toolkit.dateStringFromLong(Prefs.getLastSightUpdate(this), null)){
            @Override
            public void onFinish(){
                stopProgress();
                Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                startActivity(intent);

                // A push registration value of 0 means the notification setup has not run yet.
                // Setting it to 1 afterwards keeps this block to a single run.
                if (Prefs.getPushReg(getApplicationContext()) == 0) {
                    // Permission is requested only from API 33, and only when no rationale should
                    // be shown, which covers both a first request and a permanently denied
                    // request.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 && !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        getNotificationPermission();
                    }
                    // Schedules a notification through Notifications with a fixed text and two
                    // zero arguments.
                    Notifications.setNotification(MySplashActivity.this, "\u00dczenet be\u00e1ll\u00edt\u00e1s", 0, 0);
                    Prefs.setPushReg(getApplicationContext(), 1);
                }
                // finish comes after startActivity, so the content view is already launching when
                // the splash closes.
                finish();
            }
        }.execute();
    }

    /**
     * Full refresh chain: it ensures the event and rate tables exist, downloads events, then
     * continues in refreshSightsAndStart, which finally opens the content view.
     */
    private void refreshDataAndStart(){
        createNewEventTablesIfNeeded();
        createRateTableIfNeeded();

        Conn.sendShow();
        Conn.sendTitle(getString(R.string.events));

        new NativeEventsDownload(this){
            @Override
            public void onFinish(){
                refreshSightsAndStart();
            }
        }.execute();
    }

    private void stopProgress(){
    }

    /**
     * Only the storage request code is handled. The notification request code 1 falls through the
     * switch with no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_WRITE_EXTERNAL: {
                // A grant decides between first run and normal start. An empty result array, which
                // can occur when the request is interrupted, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boolean firstRunNeeded = ApplicationContext.isFirstRun();
                    Project project = ProjectDAO.getInstance(MySplashActivity.this).selectByPriKey(ApplicationContext.getDefaultProject(), APPLANG);
                    // A stored default project built for an older framework forces a first run.
                    // For example, project framework 10 against app version "11" gives true.
                    if(project != null && project.getFramework() < Integer.parseInt(ApplicationContext.getFWVersion())){
                        firstRunNeeded = true;
                    }

                    if(firstRunNeeded){
                        firstRun();
                        return;
                    }
                    notFirstRun();
                    return;
                }
                // Without the storage permission, the splash closes.
                finish();
                return;
            }
        }
    }

    /**
     * POST_NOTIFICATIONS exists only from API 33, so the method returns at once on API 32 (S_V2)
     * and below. It requests the permission only when it is not already granted, and any exception
     * is ignored.
     */
    public void getNotificationPermission() {
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) return;
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                int REQUEST_NOTIFICATIONS = 1;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATIONS);
            }
        } catch (Exception e) {}
    }

    /**
     * Created with the activity, registered in onResume and unregistered in onPause.
     */
    DownloadReceiver receiver = new DownloadReceiver();
}
