/*
 * Shows a tour's GPX track and sight markers in a WebView that loads a local HTML map page and
 * reads its data back through a JavaScript bridge. onCreate wires the views, configures the
 * WebView, reads the "lang" and "tour_id" extras, loads the tour and every sight for that
 * language, then calls myReload to load the page. The bridge, MyJavaScriptInterface, serves
 * per-index sight fields from the shared sights list, the GPX file for tourId, labels and image
 * paths, and it starts route intents. Location actions run at once when ACCESS_FINE_LOCATION is
 * granted. Otherwise they request the permission and park the action in locationRunnable, which
 * onRequestPermissionsResult runs once the grant arrives.
 */
package hu.jalmetra.aranyhomok.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.aranyhomok.R;
import hu.jalmetra.aranyhomok.Util.MyMyLocation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

public class AranyhomokGpxActivity extends NativePageBase {

    private static final String TAG = "MyLeafletMapActivity";

    ProgressBar progressBar;
    WebView webView;
    ImageView ivCurrentPosition;

    int tourId;
    Tour tour;
    List<Sight> sights;
    String lang;
    Location currentLocation;

    protected Hashtable<Integer, String> categoryIconPaths = new Hashtable<Integer, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.ml_leafletmap, null);

        setLayout(contentView);

        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.leaflet_map_webview);
        ivCurrentPosition = findViewById(R.id.iv_current_position);
        ivCurrentPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrentPosition();
            }
        });

        webViewSetter();

        // lang comes from the extras bundle, and tourId defaults to 0 when "tour_id" is absent.
        // The tour and sights are loaded before myReload, so the bridge getters that read them
        // have data once the page starts calling in.
        lang = getIntent().getExtras().getString("lang");
        tourId = getIntent().getIntExtra("tour_id", 0);

        tour = TourDAO.getInstance(this).selectByIdAndLang(tourId, lang);
        sights = SightDAO.getInstance(this).selectAll(lang);

        myReload();
    }

    /**
     * Must run before the first loadUrl, because an added JavaScript interface only becomes
     * visible to pages loaded after it is registered.
     */
    void webViewSetter() {

        // Passing true also drops disk-cached files, so each start loads the local page without
        // stale cached resources.
        webView.clearCache(true);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // Page script reaches the bridge as the global Android object. Only methods marked
        // @JavascriptInterface are callable, and they run on a WebView background thread, not on
        // the UI thread.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "Android");

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(true);

        webView.setWebViewClient(new GeoWebViewClient());
        webView.setWebChromeClient(new GeoWebChromeClient());


        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setClickable(false);


        // The touch listener only logs and returns false, so the WebView still receives every
        // touch and the map can still be panned. The click and key listeners below likewise only
        // log.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Log.d("webView", "onTouch");
                return false;
            }
        });
        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("webView", "onClick");
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("webView", "onKey");
                return false;
            }
        });
    }

    /**
     * Called from onCreate, from the location button and from the bridge thread, so the load is
     * posted with runOnUiThread, since WebView calls must happen on the UI thread. The page is the
     * app path joined with ml_gpx_map.html.
     */
    public void myReload() {
        ApplicationContext.doWithNetOnly(this, new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("file://" + Path.combine(ApplicationContext.getAppPath(), "/ml_gpx_map.html"));
                    }
                });
            }
        });
    }

    /**
     * With the permission, it asks MyMyLocation for a fix, and the callback copies the static
     * MyMyLocation.myLocation into currentLocation and reloads the page. Without it, the same work
     * is stored in locationRunnable to run after the grant.
     */
    private void showCurrentPosition() {
        if (hasLocationPermission()) {
            new MyMyLocation(this, new Runnable() {
                @Override
                public void run() {
                    currentLocation = MyMyLocation.myLocation;
                    myReload();
                }
            }, null, null);
        } else {
            // The permission result arrives asynchronously, so locationRunnable is assigned before
            // onRequestPermissionsResult can read it. A newer pending action overwrites an older
            // one.
            requestLocationPermission();
            locationRunnable = new Runnable() {
                @Override
                public void run() {
                    new MyMyLocation(AranyhomokGpxActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            currentLocation = MyMyLocation.myLocation;
                            myReload();
                        }
                    }, null, null);
                }
            };
        }
    }

    /**
     * Holds the one action waiting for the location permission. It is null until a location action
     * is attempted without the grant, and it stays set after it has run.
     */
    Runnable locationRunnable;

    public class GeoWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Every origin gets geolocation allowed (true) without the choice being retained
            // (false), so this handler is asked again on later requests.
            callback.invoke(origin, true, false);
        }
    }

    public class GeoWebViewClient extends WebViewClient {
        /**
         * Local pages stay inside the WebView; any other URL goes to an external app, so no remote
         * page gets the bridge or the geolocation grant.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith("file://")) {
                view.loadUrl(url);
                return true;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE));
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No activity to open " + url, e);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar is visible from the start to the finish of each load, including every reload
            // triggered by myReload.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The positive button opens the system Wi-Fi settings. Because setCancelable(false) is set,
     * back presses and outside taps do not close the dialog; only the two buttons do.
     */
    public void showNoInternetDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.app_name)
                .setMessage(R.string.msg_internet_need)
                .setPositiveButton(R.string.btn_settings_internet,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                Intent intent = new Intent(
                                        Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);

                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.btn_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                dialog.dismiss();
                            }
                        }).setCancelable(false).create().show();
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        // The request code REQUEST_PERMISSION_LOCATION must match the case in
        // onRequestPermissionsResult, or the pending locationRunnable never runs.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MyContentViewActivity.REQUEST_PERMISSION_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MyContentViewActivity.REQUEST_PERMISSION_LOCATION:
                // An empty grantResults means the request was interrupted, so nothing runs. On a
                // grant, a first MyMyLocation call wraps locationRunnable, which itself starts a
                // second MyMyLocation before doing the pending work. On a denial, the stored
                // action is never run.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new MyMyLocation(this, new Runnable() {
                        @Override
                        public void run() {
                            locationRunnable.run();
                        }
                    }, null, null);
                }
                break;
        }
    }

    /**
     * The per-index getters all read the same sights list, so index i refers to one sight across
     * every getter. They expect 0 <= index < getCoordinatesSize().
     */
    public class MyJavaScriptInterface {

        MyJavaScriptInterface() {
        }

        @JavascriptInterface
        public String getInfoButtonPath() {

            String templatesPath = "file://" + Path.combine(ApplicationContext.getAppPath(), File.separator + ApplicationContext.getDefaultProject() + File.separator + "templates");

            if (lang.equalsIgnoreCase("hu"))
                return templatesPath + File.separator + "ml_bovebben_gomb.png";
            else
                return templatesPath + File.separator + "ml_bovebben_gomb_en.png";
        }

        @JavascriptInterface
        public String getRouteButtonPath() {

            // Returns the same btn_routeplanner label as getRouteString, but this one is read
            // through the activity and that one through the application context.
            return AranyhomokGpxActivity.this.getString(R.string.btn_routeplanner);
        }

        int selected_index = 0;

        @JavascriptInterface
        public void getUrlAt(int id) {
        }

        @JavascriptInterface
        public int getCoordinatesSize() {
            // The number of markers. For example, 12 sights make indices 0 through 11 valid for
            // the other getters.
            return sights.size();
        }

        @JavascriptInterface
        public double getLatAt(int index) {
            return sights.get(index).getLatitude();
        }

        @JavascriptInterface
        public double getLongAt(int index) {
            return sights.get(index).getLongitude();
        }

        /**
         * Opens a maps URL from the current fix (saddr) to the sight at index (daddr), e.g.
         * saddr=46.25,20.15&daddr=46.4,19.9. Without the permission, the intent is deferred
         * through locationRunnable in the same way as showCurrentPosition.
         */
        @JavascriptInterface
        public void showOnRoutePlanner(final int index) {

            if (hasLocationPermission()) {
                new MyMyLocation(AranyhomokGpxActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MyItemizedOverlay", "open on google maps");
                        Intent navigate = new Intent(Intent.ACTION_VIEW);
                        navigate.setData(Uri.parse("http://maps.google.com/maps?saddr=" + MyMyLocation.myLocation.getLatitude() + "," + MyMyLocation.myLocation.getLongitude() + "&daddr=" + sights.get(index).getLatitude() + "," + sights.get(index).getLongitude()));
                        navigate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AranyhomokGpxActivity.this.startActivity(navigate);
                    }
                }, null, null);
            } else {
                requestLocationPermission();
                locationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        new MyMyLocation(AranyhomokGpxActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                Log.d("MyItemizedOverlay", "open on google maps");
                                Intent navigate = new Intent(Intent.ACTION_VIEW);
                                navigate.setData(Uri.parse("http://maps.google.com/maps?saddr=" + MyMyLocation.myLocation.getLatitude() + "," + MyMyLocation.myLocation.getLongitude() + "&daddr=" + sights.get(index).getLatitude() + "," + sights.get(index).getLongitude()));
                                navigate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                AranyhomokGpxActivity.this.startActivity(navigate);
                            }
                        }, null, null);
                    }
                };
            }
        }

        @JavascriptInterface
        public String getTitleAt(int index) {
            return sights.get(index).getName();
        }

        @JavascriptInterface
        public String getDescAt(int index) {
            return sights.get(index).getShortDescription();
        }

        @JavascriptInterface
        public int hasNextPage(int id) {
            return 0;
        }

        @JavascriptInterface
        public String getIconUrl(int index) {
            // Every marker uses the same bundled asset, whatever the index.
            return "file:///android_asset/" + "jelolo.png";
        }

        @JavascriptInterface
        public void openPage(int index) {
            Log.d(TAG, "openPage " + index);

        }

        /**
         * Unlike showOnRoutePlanner, it sends only daddr and needs no location permission. It
         * starts from the application context, where FLAG_ACTIVITY_NEW_TASK is required.
         */
        @JavascriptInterface
        public void planRoute(int index) {
            Log.d(TAG, "planRoute " + index);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Sight s = sights.get(index);
            intent.setData(Uri.parse("http://maps.google.com/maps?daddr=" + s.getLatitude() + "," + s.getLongitude()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationContext.getAppContext().startActivity(intent);
        }

        /**
         * Same flow as the activity's showCurrentPosition, but it is invoked from page script on
         * the bridge thread. myReload hands the reload back to the UI thread.
         */
        @JavascriptInterface
        public void showCurrentPosition() {
            if (hasLocationPermission()) {
                new MyMyLocation(AranyhomokGpxActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        currentLocation = MyMyLocation.myLocation;
                        myReload();
                    }
                }, null, null);
            } else {
                requestLocationPermission();
                locationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        new MyMyLocation(AranyhomokGpxActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                currentLocation = MyMyLocation.myLocation;
                                myReload();
                            }
                        }, null, null);
                    }
                };
            }
        }

        @JavascriptInterface
        public void openContent(int index) {
        }

        @JavascriptInterface
        public String getRouteString() {
            return new String(ApplicationContext.getAppContext().getString(R.string.btn_routeplanner));
        }

        @JavascriptInterface
        public String getGpxPath() {
            return ApplicationContext.getToursDir() + File.separator + tourId + ".gpx";

        }

        @JavascriptInterface
        public String getGpxContent() {
            String gpxContent = new String();
            StringBuilder text = new StringBuilder();
            String path = ApplicationContext.getToursDir() + File.separator + tourId + ".gpx";
            File f = new File(path);
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(f.getAbsolutePath()));
                String line;

                // readLine strips line terminators and they are not added back, so "<gpx>\n<trk>"
                // comes back as "<gpx><trk>".
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                // gpxContent is assigned only after the whole file is read, so a missing or
                // unreadable file yields an empty string. The reader is closed in finally in every
                // case.
                gpxContent = text.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return gpxContent;
        }

        @JavascriptInterface
        public String getAddressAt(int index) {
            // City and address are joined with ", ", e.g. "Szeged" and "Fő u. 1" give "Szeged, Fő
            // u. 1". Without a city it is the address alone; if both are empty the result is "".
            Sight sight = sights.get(index);

            String address = "";
            if (!TextUtils.isEmpty(sight.getCity())) {
                address = sight.getCity();
            }
            if (!TextUtils.isEmpty(sight.getAddress())) {
                address += (address.isEmpty() ? "" : ", ") + sight.getAddress();
            }
            return address;
        }

        @JavascriptInterface
        public String getShowString() {
            return new String(ApplicationContext.getAppContext().getString(R.string.btn_show));
        }
    }
}
