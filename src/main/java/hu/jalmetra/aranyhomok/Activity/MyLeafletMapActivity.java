/*
 * Shows map markers in a WebView page loaded from the app's assets, for a source chosen by the
 * "map_type" intent extra: selected categories, a list of content ids, one coordinate, one event,
 * a list of event instances, one sight or a list of sights. onCreate reads the extras and runs the
 * matching init method, then either opens the category dialog or calls myReload. myReload fills
 * the shared points list through selectPoints and loads the page, and the page reads each marker
 * back through MyJavaScriptInterface by index into that list. Location actions that lack
 * permission store a Runnable in locationRunnable, which onRequestPermissionsResult runs once the
 * permission is granted.
 */
package hu.jalmetra.aranyhomok.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.aranyhomok.Adapters.MyGMapsSettingsAdapter;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.MyMenuHelper;
import hu.jalmetra.aranyhomok.R;
import hu.jalmetra.aranyhomok.TypeFaceHandler;
import hu.jalmetra.aranyhomok.Util.MyMyLocation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Its fields hold per-map-type state; only the fields filled by the chosen init method are set, so
 * each JavaScript callback reads the fields that match mapType.
 */
public class MyLeafletMapActivity extends Activity {

	private static final String TAG = "MyLeafletMapActivity";

	private LinearLayout contentRoot;

	private String mLang;

	/**
	 * Ids passed in the "ids" extra for LIST and CONTENTPAGE maps; both initWithList and
	 * selectPoints query by them.
	 */
	private ArrayList<Integer> contentIds;

	private Event event;
	private EventParams eventParams;
	private int eventInstanceId;

	private List<Event> events;
	private List<EventParams> eventParamList;
	private List<Integer> eventInstanceIds;

	private List<Sight> sights;
	private Sight sight;
	private List<Integer> sightIds;

	/**
	 * Category ids checked in the category dialog or returned with request code 1005; selectPoints
	 * uses them only for CATEGORIES maps.
	 */
	protected ArrayList<Integer> mSelectedCategories = new ArrayList<>();
	private MyGMapsSettingsAdapter myAdapter;

	private Typeface ubuntuLight;

	int coordId;

	private MyMenuHelper menuHelper;

	private int mProjectId;

	/**
	 * One of the MapType constants. onCreate branches on it, and so do selectPoints and several
	 * JavaScript callbacks.
	 */
	int mapType;
	/**
	 * These three values are handed to the page unchanged by getIconWidth, getIconHeight and
	 * getFontSize.
	 */
	int iconWidth = 50;
	int iconHeight = 50;
	int fontSize = 2;

	private ProgressBar progressBar;
	private WebView webView;
	private ImageView ivCurrentPosition;

	/**
	 * Last fix handed over by MyMyLocation; it stays null until a location callback runs, and
	 * hasCurrentLocation reports that to the page.
	 */
	Location currentLocation;
	private int categoryGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The header layout provides the R.id.layout container, and the map layout is inflated
		// into it, so the map views can only be looked up after the addView call.
		ApplicationContext.getInstance().setActiveActivity(this);
		setContentView(R.layout.header);
		ubuntuLight = TypeFaceHandler.getUbuntuLight(this);
		contentRoot = findViewById(R.id.layout);
		contentRoot.addView(getLayoutInflater().inflate(R.layout.ml_leafletmap, null));
		progressBar = findViewById(R.id.progress_bar);
		webView = findViewById(R.id.leaflet_map_webview);
		ivCurrentPosition = findViewById(R.id.iv_current_position);
		ivCurrentPosition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCurrentPosition();
			}
		});
		// webViewSetter runs before any map-type branch, so the JavaScript interface and both
		// clients are in place before myReload can load the page.
		webViewSetter();
		mLang = getIntent().getExtras().getString("lang");
		mProjectId = getIntent().getExtras().getInt("proj");
		mapType = getIntent().getIntExtra("map_type", 0);
		// A missing "map_type" extra gives 0, and MapType.OFFER has no case either, so both fall
		// to default and no page is loaded.
		switch (mapType) {
			case MapType.CATEGORIES:
				initWithCategories();
				createIconPaths();
				// Category maps load nothing at first; the dialog's OK button calls myReload once
				// the user has chosen categories.
				categoryHandler();
				break;
			case MapType.LIST:
				initWithList();
				createIconPaths();
				myReload();
				break;
			case MapType.CONTENTPAGE:
				initWithList();
				createIconPaths();
				myReload();
				break;
			case MapType.GPS_COORDINATE:
				initWithCoord();
				createIconPaths();
				myReload();
				break;
			case MapType.EVENT:
				initWithEvent();
				createIconPaths();
				myReload();
				break;
			case MapType.EVENT_LIST:
				// Event lists do not call createIconPaths, unlike the other branches.
				initWithEventList();
				myReload();
				break;
			case MapType.SIGHT_LIST:
				initWithSightList();
				createIconPaths();
				myReload();
				break;
			case MapType.SIGHT:
				initWithSight();
				createIconPaths();
				myReload();
				break;
			default:
				break;
		}
	}

	private void initWithCoord() {
		// The categories list holds only the coordinate's own category, so the dialog adapter sees
		// a single entry for this map type.
		coordId = getIntent().getIntExtra("coord_id", 0);
		GpsCoordinates gc = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectById(coordId);
		GpsCategories category = GpsCategoriesDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(gc.getGpsCategoryId(),
				mLang);
		mAllGpsCategories = new ArrayList<GpsCategories>();
		mAllGpsCategories.add(category);
	}

	private void initWithEvent() {
		RelativeLayout baseLayout = findViewById(R.id.baseLayout);
		menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK, baseLayout, mLang);

		// The event and its parameters are looked up once here; getAddressAt later reads
		// eventParams, and openPage reads eventInstanceId from the extra.
		int eventId = getIntent().getIntExtra("eventId", 0);
		event = EventDAO.getInstance(this).selectByPriKey(eventId, mLang);
		eventParams = EventParamsDAO.getInstance(this).selectByEventId(event.getEventId());

		eventInstanceId = getIntent().getIntExtra("event_instance_id", 0);

		mAllGpsCategories = new ArrayList<GpsCategories>();
	}

	private void initWithList() {
		RelativeLayout baseLayout = findViewById(R.id.baseLayout);
		menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK, baseLayout, mLang);
		contentIds = getIntent().getIntegerArrayListExtra("ids");

		// the database query is run in chunks of ids
		if (contentIds.size() >= 999) {
			mAllGpsCategories = new ArrayList<>();
			int fromIndex = 0;
			int chunkSize = 998;
			int toIndex = chunkSize;
			while (fromIndex < contentIds.size()) {
				ArrayList<Integer> subList = new ArrayList<>();
				for (int i = fromIndex; i < toIndex; i++) {
					subList.add(contentIds.get(i));
				}
				mAllGpsCategories.addAll(GpsCategoriesDAO.getInstance(this).selectByContentIds(subList, mLang));
				fromIndex = toIndex;
				toIndex += chunkSize;
				if (toIndex > contentIds.size()) {
					toIndex = contentIds.size();
				}
			}
		} else {
			mAllGpsCategories = GpsCategoriesDAO.getInstance(this).selectByContentIds(contentIds, mLang);
		}
	}

	private void initWithEventList() {
		RelativeLayout baseLayout = findViewById(R.id.baseLayout);
		menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK, baseLayout, mLang);
		// A missing "ids" extra leaves an empty list, so the loop adds nothing and the map has no
		// markers.
		eventInstanceIds = getIntent().hasExtra("ids") ? getIntent().getIntegerArrayListExtra("ids") : new ArrayList<Integer>();
		events = new ArrayList<Event>();
		eventParamList = new ArrayList<>();
		// events and eventParamList are filled in the same order as eventInstanceIds, so one
		// marker position indexes all three lists.
		for (int eventInstanceId : eventInstanceIds) {
			Event event = EventDAO.getInstance(this).selectByEventInstanceIdAndLang(eventInstanceId, mLang);
			events.add(event);
			EventParams eventParam = EventParamsDAO.getInstance(this).selectByEventId(event.getEventId());
			eventParamList.add(eventParam);
		}
	}

	private void initWithSightList() {
		RelativeLayout baseLayout = findViewById(R.id.baseLayout);
		menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK, baseLayout, mLang);
		sightIds = getIntent().getIntegerArrayListExtra("ids");
		// Sights come back in the order the DAO returns them, and selectPoints builds markers in
		// that same order, so getAddressAt and openContent can index sights by marker position.
		sights = SightDAO.getInstance(this).selectByIds(sightIds, mLang);

	}

	private void initWithSight() {
		RelativeLayout baseLayout = findViewById(R.id.baseLayout);
		menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK, baseLayout, mLang);

		int sightId = getIntent().getIntExtra("sightId", 0);
		sight = SightDAO.getInstance(this).selectByIdAndLang(sightId, mLang);

		mAllGpsCategories = new ArrayList<GpsCategories>();

	}

	// For map_type == "CATEGORIES"

	private void initWithCategories() {
		RelativeLayout baseLayout = findViewById(R.id.baseLayout);
		menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_MAP, baseLayout, mLang);
		categoryGroup = getIntent().getExtras().getInt("group");
		// The category_group column is checked first. When it exists, categories come from the
		// group given in the "group" extra; otherwise they come from the project given in "proj".
		if (ContentCategoryDAO.getInstance(ApplicationContext.getAppContext()).checkIfColumnExists("category_group"))
			mAllGpsCategories = GpsCategoriesDAO.getInstance(this).selectByCategoryGroup(categoryGroup, mLang);
		else
			mAllGpsCategories = GpsCategoriesDAO.getInstance(ApplicationContext.getAppContext()).selectByProjectId(mProjectId, mLang);
	}

	void webViewSetter() {
		// Clearing the cache makes the asset page and its scripts load fresh each time the
		// activity is created.
		webView.clearCache(true);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// The page calls back through this name, so the interface must be registered before
		// the asset page loads through loadUrl.
		webView.addJavascriptInterface(new MyJavaScriptInterface(), "Android");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Geolocation for the page also needs GeoWebChromeClient, which answers the permission
		// prompt.
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.setWebViewClient(new GeoWebViewClient());
		webView.setWebChromeClient(new GeoWebChromeClient());
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setClickable(false);
		// These listeners return false or do nothing, so touches and keys still reach the
		// WebView's own handling.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		webView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
	}

	/**
	 * Marker data shared between selectPoints, which rebuilds it, and the JavaScript callbacks,
	 * which read it by index; position n in the page means points.get(n).
	 */
	private List<GpsCoordinates> points = new ArrayList<>();

	/**
	 * Fills points for the current mapType. For events and sights it builds GpsCoordinates objects
	 * from their latitude, longitude, title and location or description, so the page reads every
	 * source through the same getters.
	 */
	public void selectPoints() {

		// Branches that assign a new list replace the cleared one; the GPS_COORDINATE, EVENT and
		// SIGHT branches add to the cleared list instead.
		points.clear();

		switch (mapType) {
			case MapType.CATEGORIES:
				points = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByCategoryIds(mSelectedCategories, mLang);
				break;
			case MapType.LIST:
			case MapType.CONTENTPAGE:
				// Same 998-id chunking as initWithList, so the coordinate query for a long id list
				// runs in several calls whose results are appended in order.
				if (contentIds.size() >= 999) {
					points = new ArrayList<>();
					int fromIndex = 0;
					int chunkSize = 998;
					int toIndex = chunkSize;
					while (fromIndex < contentIds.size()) {
						ArrayList<Integer> subList = new ArrayList<>();
						for (int i = fromIndex; i < toIndex; i++) {
							subList.add(contentIds.get(i));
						}
						points.addAll(GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(subList, mLang));
						fromIndex = toIndex;
						toIndex += chunkSize;
						if (toIndex > contentIds.size()) {
							toIndex = contentIds.size();
						}
					}
				} else {
					points = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(contentIds, mLang);
				}
				break;
			case MapType.GPS_COORDINATE:
				GpsCoordinates coordinate = GpsCoordinatesDAO.getInstance(ApplicationContext.getInstance()).selectById(coordId);
				points.add(coordinate);
				break;
			case MapType.EVENT:
				if (event != null) {
					GpsCoordinates eventCoordinate = new GpsCoordinates();
					eventCoordinate.setGpsLat(event.getLatitude());
					eventCoordinate.setGpsLng(event.getLongitude());
					eventCoordinate.setTitle(event.getTitle());
					eventCoordinate.setDescription(event.getLocation());
					points.add(eventCoordinate);
				}
				break;
			case MapType.EVENT_LIST:
				points = new ArrayList<>();
				int maxMarkers = 999;
				// At most the first 999 instance ids are kept, and eventInstanceIds itself is
				// truncated, so openContent's eventInstanceIds.get(position) stays aligned with
				// the markers. For example, 1200 ids give 999 markers and a list of 999 ids.
				eventInstanceIds = eventInstanceIds.subList(0, Math.min(eventInstanceIds.size(), maxMarkers));
				for (int eventInstanceId : eventInstanceIds) {
					GpsCoordinates gpsCoordinate = new GpsCoordinates();
					EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
					// getEventId is parsed as an int here; a non-numeric id would throw
					// NumberFormatException out of selectPoints.
					Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);
					gpsCoordinate.setTitle(event.getTitle());
					gpsCoordinate.setGpsLat(event.getLatitude());
					gpsCoordinate.setGpsLng(event.getLongitude());
					gpsCoordinate.setDescription(event.getLocation());
					points.add(gpsCoordinate);
				}
				break;
			case MapType.SIGHT_LIST:
				points = new ArrayList<>();
				for (Sight sight : sights) {
					GpsCoordinates sightCoordinate = new GpsCoordinates();
					sightCoordinate.setTitle(sight.getName());
					sightCoordinate.setGpsLat(sight.getLatitude());
					sightCoordinate.setGpsLng(sight.getLongitude());
					sightCoordinate.setDescription(sight.getShortDescription());
					points.add(sightCoordinate);
				}
				break;
			case MapType.SIGHT:
				if (sight != null) {
					GpsCoordinates coordinatesFromSight = new GpsCoordinates();
					coordinatesFromSight.setGpsLat(sight.getLatitude());
					coordinatesFromSight.setGpsLng(sight.getLongitude());
					coordinatesFromSight.setTitle(sight.getName());
					coordinatesFromSight.setDescription(sight.getShortDescription());
					points.add(coordinatesFromSight);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Request code 1005 carries the chosen categories under "selected_categories"; storing
			// them and reloading redraws the map with the new selection.
			case 1005:
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					mSelectedCategories = bundle.getIntegerArrayList("selected_categories");
					myReload();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The runnable is handed to ApplicationContext.doWithNetOnly. Its UI work goes through
	 * runOnUiThread, so it lands on the UI thread whichever thread the runnable runs on.
	 */
	public void myReload() {
		ApplicationContext.doWithNetOnly(this, new Runnable() {
			@Override
			public void run() {
				selectPoints();
				// With no points the page is not loaded and the previous markers stay visible. A
				// category map reopens the dialog so another selection can be made.
				if (points.isEmpty()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MyApplicationContext.showLittleMessage(MyLeafletMapActivity.this, getString(R.string.msg_no_result_found));
						}
					});
					if (mapType == MapType.CATEGORIES)
						categoryHandler();
				} else {
					MyLeafletMapActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Reloading the asset page starts its script again, and the script
							// reads the freshly selected points through the interface.
							webView.loadUrl("file:///android_asset/leaflet_map.html");
						}
					});
				}
			}
		});
	}

	/**
	 * Values for the "map_type" extra; they are also returned to the page by getMapType.
	 */
	public static class MapType {
		public static final int CATEGORIES = 1;
		public static final int LIST = 2;
		public static final int CONTENTPAGE = 3;
		public static final int GPS_COORDINATE = 4;
		public static final int EVENT = 5;
		public static final int EVENT_LIST = 6;
		public static final int SIGHT_LIST = 7;
		public static final int SIGHT = 8;
		public static final int OFFER = 9;
	}

	/**
	 * Categories offered in the category dialog; each init method that sets it decides which
	 * categories appear.
	 */
	protected ArrayList<GpsCategories> mAllGpsCategories;

	public void showNoInternetDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.msg_internet_need)
				.setPositiveButton(R.string.btn_settings_internet, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).setCancelable(false).create().show();
	}

	protected Hashtable<Integer, String> categoryIconPaths = new Hashtable<Integer, String>();

	/**
	 * The adapter is created on the first call and reused, so checks made in an earlier opening
	 * are still shown when the dialog opens again.
	 */
	public void categoryHandler() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ml_dialog_listview);

		TextView tv = dialog.findViewById(R.id.title_lbl);
		tv.setText(getResources().getString(R.string.btn_category));
		tv.setTypeface(ubuntuLight);
		ListView listView = dialog.findViewById(R.id.list_view);
		if (myAdapter == null) {
			myAdapter = new MyGMapsSettingsAdapter(this, categoryIconPaths, mAllGpsCategories, null, mSelectedCategories);
		}
		listView.setAdapter(myAdapter);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		Button okButton = dialog.findViewById(R.id.ok_btn);
		okButton.setTypeface(ubuntuLight);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checked categories replace the selection only on OK; Cancel leaves
				// mSelectedCategories and the map unchanged.
				mSelectedCategories = myAdapter.getCheckedCategories();
				myAdapter.notifyDataSetChanged();
				myReload();
				dialog.dismiss();
			}
		});

		Button cancelButton = dialog.findViewById(R.id.cancel_btn);
		cancelButton.setTypeface(ubuntuLight);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * With permission, a MyMyLocation is created whose callback copies the static
	 * MyMyLocation.myLocation and calls the page's showCurrentPosition function. Without
	 * permission, the same work is stored in locationRunnable for onRequestPermissionsResult to
	 * run.
	 */
	private void showCurrentPosition() {
		if (hasLocationPermission()) {
			new MyMyLocation(this, new Runnable() {
				@Override
				public void run() {
					currentLocation = MyMyLocation.myLocation;
					webView.loadUrl("javascript:showCurrentPosition()");
				}
			}, null, null);
		} else {
			requestLocationPermission();
			// locationRunnable is set right after requestPermissions on the same thread, and the
			// permission result arrives later through a callback, so the runnable is in place when
			// it is needed.
			locationRunnable = new Runnable() {
				@Override
				public void run() {
					new MyMyLocation(MyLeafletMapActivity.this, new Runnable() {
						@Override
						public void run() {
							currentLocation = MyMyLocation.myLocation;
							webView.loadUrl("javascript:showCurrentPosition()");
						}
					}, null, null);
				}
			};
		}
	}

	private boolean hasLocationPermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	private void requestLocationPermission() {
		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, MyContentViewActivity.REQUEST_PERMISSION_LOCATION);
	}

	/**
	 * Pending location action; showCurrentPosition, planRoute and the interface's
	 * showCurrentPosition each overwrite it when they have to ask for permission.
	 */
	Runnable locationRunnable;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// REQUEST_PERMISSION_LOCATION is the request code used by requestLocationPermission. The
		// pending action is whatever locationRunnable held last, so an earlier request that was
		// still waiting is replaced.
		if (requestCode == MyContentViewActivity.REQUEST_PERMISSION_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// A denial or an empty result array skips this block, and the stored runnable is not
			// run.
			new MyMyLocation(this, new Runnable() {
				@Override
				public void run() {
					locationRunnable.run();
				}
			}, null, null);
		}
	}

	private void createIconPaths() {
	}

	/**
	 * Exposed to the page as "Android". Android calls these methods on the WebView's JavaScript
	 * bridge thread, not the UI thread. Each position argument is an index into points.
	 */
	public class MyJavaScriptInterface {

		private final String JS_TAG = "LeafletJavaScript";

		MyJavaScriptInterface() {
		}

		@JavascriptInterface
		public String getInfoButtonPath() {
			return getString(R.string.btn_show);
		}

		@JavascriptInterface
		public String getRouteButtonPath() {
			return getString(R.string.btn_routeplanner);
		}

		/**
		 * Returns constant values, so the page always sees 0 here.
		 */
		@JavascriptInterface
		public int isRoute() {
			return 0;
		}

		/**
		 * Lets the page pick its popup button's action: openContent for SIGHT_LIST and EVENT_LIST,
		 * openPage for the others.
		 */
		@JavascriptInterface
		public int getMapType() {
			return mapType;
		}

		@JavascriptInterface
		public int getSize() {
			return points.size();
		}

		/**
		 * position must lie in 0..getSize()-1; an index outside that range throws from points.get.
		 */
		@JavascriptInterface
		public double getLatAt(int position) {
			return points.get(position).getGpsLat();
		}

		@JavascriptInterface
		public double getLongAt(int position) {
			return points.get(position).getGpsLng();
		}

		@JavascriptInterface
		public int isOnline() {
			return 1;
		}

		/**
		 * position is not used. Single event and single sight maps report 0, and every other type
		 * reports 1.
		 */
		@JavascriptInterface
		public int hasNextPage(int position) {
			return mapType == MapType.SIGHT || mapType == MapType.EVENT ? 0 : 1;
		}

		/**
		 * Follows the next-page chain from the marker's content until it reaches a content of type
		 * 1, then passes that content's id to openContent. A zero next-page id ends the walk and
		 * nothing is opened; a missing content does nothing.
		 */
		@JavascriptInterface
		public void getUrlAt(int position) {
			Content content = ContentDAO.getInstance(MyLeafletMapActivity.this).selectByPriKey(points.get(position).getContentId(), mLang);
			if (content != null) {
				while (content.getType() != 1) {
					int nextPageId = ContentDAO.getInstance(MyLeafletMapActivity.this).selectNextPageIdByContentId(content.getId(), mLang);
					if (nextPageId != 0) {
						content = ContentDAO.getInstance(MyLeafletMapActivity.this).selectByPriKey(nextPageId, mLang);
					} else {
						return;
					}
				}
				openContent(content.getId());
			}

		}

		/**
		 * Opens MyContentViewActivity on the event or sight page, with the event instance id or
		 * sight id of the marker. Other map types start nothing. Any exception is logged, not
		 * thrown back to the page.
		 */
		@JavascriptInterface
		public void openContent(int position) {
			try {
				Intent intent = new Intent(MyLeafletMapActivity.this, MyContentViewActivity.class);
				if (mapType == MapType.EVENT) {
					intent.putExtra("ContentID", MyApplicationContext.getEventPageId(MyApplicationContext.getAppLang()));
					intent.putExtra("PageType", Enums.PageType.ptContent);
					intent.putExtra("EventID", eventInstanceId);
					startActivity(intent);
				} else if (mapType == MapType.EVENT_LIST) {
					intent.putExtra("ContentID", MyApplicationContext.getEventPageId(MyApplicationContext.getAppLang()));
					intent.putExtra("PageType", Enums.PageType.ptContent);
					intent.putExtra("EventID", eventInstanceIds.get(position));
					startActivity(intent);
				} else if (mapType == MapType.SIGHT) {
					intent.putExtra("ContentID", MyApplicationContext.getSightPage(mLang));
					intent.putExtra("PageType", Enums.PageType.ptContent);
					intent.putExtra("SightID", sight.getId());
					startActivity(intent);
				} else if (mapType == MapType.SIGHT_LIST) {
					intent.putExtra("ContentID", MyApplicationContext.getSightPage(mLang));
					intent.putExtra("PageType", Enums.PageType.ptContent);
					intent.putExtra("SightID", sights.get(position).getId());
					startActivity(intent);
				}
			} catch (Exception e) {
				Log.e(TAG, "Cannot open the content of marker " + position, e);
			}
		}

		@JavascriptInterface
		public void openPage(int position) {
			Log.d(TAG, "openPage " + position);
			// The event field is set only by initWithEvent, so this branch covers every map type
			// except EVENT. CONTENTPAGE and GPS_COORDINATE open the marker's own content; the
			// others open the page returned by selectNextPageIdByContentId.
			if (event == null) {
				int nextPageId = (mapType == MapType.CONTENTPAGE || mapType == MapType.GPS_COORDINATE) ? points.get(position).getContentId()
						: ContentDAO.getInstance(MyLeafletMapActivity.this)
								.selectNextPageIdByContentId(points.get(position).getContentId(), mLang);
				Intent intent = new Intent(ApplicationContext.getAppContext(), ApplicationContext.getContentViewActivityClass());
				intent.putExtra("ContentID", nextPageId);
				intent.putExtra("PageType", Enums.PageType.ptContent);
				startActivity(intent);
			} else {
				Intent intent = new Intent(MyLeafletMapActivity.this, MyContentViewActivity.class);
				intent.putExtra("ContentID", MyApplicationContext.getEventPageId(MyApplicationContext.getAppLang()));
				intent.putExtra("PageType", Enums.PageType.ptContent);
				intent.putExtra("EventID", eventInstanceId);
				startActivity(intent);
			}
		}

		/**
		 * Gets a fix through MyMyLocation, then opens a Google Maps directions URL from the fix to
		 * the marker, for example saddr=47.5,19.0&daddr=46.9,19.7. FLAG_ACTIVITY_NEW_TASK is added
		 * to the view intent.
		 */
		@JavascriptInterface
		public void planRoute(int position) {
			if (hasLocationPermission()) {
				new MyMyLocation(MyLeafletMapActivity.this, new Runnable() {
					@Override
					public void run() {
						Log.d("MyItemizedOverlay", "open on google maps");
						Intent routeIntent = new Intent(android.content.Intent.ACTION_VIEW);
						routeIntent.setData(Uri.parse(
								"http://maps.google.com/maps?saddr=" + MyMyLocation.myLocation.getLatitude() + "," + MyMyLocation.myLocation.getLongitude()
										+ "&daddr=" + points.get(position).getGpsLat() + "," + points.get(position).getGpsLng()));
						routeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(routeIntent);
					}
				}, null, null);
			} else {
				requestLocationPermission();
				locationRunnable = new Runnable() {
					@Override
					public void run() {
						new MyMyLocation(MyLeafletMapActivity.this, new Runnable() {
							@Override
							public void run() {
								Log.d("MyItemizedOverlay", "open on google maps");
								Intent routeIntent = new Intent(android.content.Intent.ACTION_VIEW);
								routeIntent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + MyMyLocation.myLocation.getLatitude() + ","
										+ MyMyLocation.myLocation.getLongitude() + "&daddr=" + points.get(position).getGpsLat() + ","
										+ points.get(position).getGpsLng()));
								routeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(routeIntent);
							}
						}, null, null);
					}
				};
			}
		}

		/**
		 * Unlike the activity method of the same name, this one reloads the whole page after the
		 * fix arrives; the reloaded page can then see currentLocation through hasCurrentLocation.
		 */
		@JavascriptInterface
		public void showCurrentPosition() {
			if (hasLocationPermission()) {
				new MyMyLocation(MyLeafletMapActivity.this, new Runnable() {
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
						new MyMyLocation(MyLeafletMapActivity.this, new Runnable() {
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
		 * Returns constant values, so the page always gets an empty string here.
		 */
		@JavascriptInterface
		public String getCurrentLocationMarker() {
			return "";
		}

		@JavascriptInterface
		public int hasCurrentLocation() {
			return currentLocation == null ? 0 : 1;
		}

		/**
		 * Precondition: hasCurrentLocation returns 1; while currentLocation is still null this
		 * throws NullPointerException.
		 */
		@JavascriptInterface
		public double getCurrentLatitude() {
			return currentLocation.getLatitude();
		}

		@JavascriptInterface
		public double getCurrentLongitude() {
			return currentLocation.getLongitude();
		}

		@JavascriptInterface
		public String getGpxContent() {
			return "";
		}

		/**
		 * replaceAll takes a regex, and "\\\\" matches one backslash, so a title a\b reaches the
		 * page as ab.
		 */
		@JavascriptInterface
		public String getTitleAt(int position) {
			return points.get(position).getTitle().replaceAll("\\\\", "");
		}

		@JavascriptInterface
		public String getDescAt(int position) {
			return points.get(position).getDescription().replaceAll("\\\\", "");
		}

		/**
		 * The result is city, then ", " and the address; city "X" and address "Y" give "X, Y". A
		 * sight without a city gives the address alone.
		 * Types other than sight and event return an empty string.
		 */
		@JavascriptInterface
		public String getAddressAt(int position) {
			String address = "";
			if (mapType == MapType.SIGHT) {
				if (!TextUtils.isEmpty(sight.getCity()))
					address = sight.getCity();
				if (!TextUtils.isEmpty(sight.getAddress()))
					address += (address.isEmpty() ? "" : ", ") + sight.getAddress();
			} else if (mapType == MapType.SIGHT_LIST) {
				if (!TextUtils.isEmpty(sights.get(position).getCity()))
					address = sights.get(position).getCity();
				if (!TextUtils.isEmpty(sights.get(position).getAddress()))
					address += (address.isEmpty() ? "" : ", ") + sights.get(position).getAddress();
			} else if (mapType == MapType.EVENT) {
				if (!TextUtils.isEmpty(eventParams.getCity()))
					address = eventParams.getCity() + "";
				if (!TextUtils.isEmpty(eventParams.getAddress()))
					address += ", " + eventParams.getAddress();
			} else if (mapType == MapType.EVENT_LIST) {
				if (!TextUtils.isEmpty(eventParamList.get(position).getCity()))
					address = eventParamList.get(position).getCity() + "";
				if (!TextUtils.isEmpty(eventParamList.get(position).getAddress()))
					address += ", " + eventParamList.get(position).getAddress();
			}
			return address;
		}

		/**
		 * position is not used; every marker gets the same asset icon.
		 */
		@JavascriptInterface
		public String getIconUrl(int position) {
			return "file:///android_asset/jelolo.png";
		}

		@JavascriptInterface
		public int getIconWidth() {
			return iconWidth;
		}

		@JavascriptInterface
		public int getIconHeight() {
			return iconHeight;
		}

		@JavascriptInterface
		public int getFontSize() {
			return fontSize;
		}

		@JavascriptInterface
		public String getShowString() {
			return new String(ApplicationContext.getAppContext().getString(R.string.btn_show));
		}

		@JavascriptInterface
		public String getRouteString() {
			return new String(ApplicationContext.getAppContext().getString(R.string.btn_routeplanner));
		}
	}

	/**
	 * Grants geolocation only to pages whose origin has the file scheme, such as the asset page;
	 * other origins are refused. The grant is not retained (third argument false), so the prompt
	 * comes back on the next request.
	 */
	public class GeoWebChromeClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			boolean localOrigin = origin != null && "file".equalsIgnoreCase(Uri.parse(origin).getScheme());
			callback.invoke(origin, localOrigin, false);
		}
	}

	public class GeoWebViewClient extends WebViewClient {

		/**
		 * Asset URLs load inside the WebView. Any other URL is sent to an app that handles
		 * ACTION_VIEW with the BROWSABLE category, and a missing handler is only logged. Every
		 * path returns true, so the WebView never navigates to an outside URL itself.
		 */
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			if (url != null && url.startsWith("file:///android_asset/")) {
				webView.loadUrl(url);
				return true;
			}
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e(TAG, "No activity to open " + url, e);
			}
			return true;
		}

		/**
		 * The progress bar is visible from the start of each page load until onPageFinished hides
		 * it.
		 */
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
		}

		public void onPageFinished(android.webkit.WebView webView, String url) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
