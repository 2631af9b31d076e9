/*
 * Drives one content screen of the app: a web view shows a page object that loadContentData picks
 * from the content id, its type and the page-type and list-type extras, and myPostExecute then
 * rebuilds the header layout around that web view, creates the menu helper and warns about empty
 * or truncated results. The list loaders query sights, events, national values or child contents,
 * narrow them by distance around the device or a chosen place, sort them and cut them to LIMIT.
 * Sight, event and content lists are kept per ordering id, so a refresh with the same ordering
 * reuses them. Page actions from the web view (favourites, maps, routes, galleries, calendar,
 * games, tours, files, audio) arrive through the overridden handlers and mostly start other
 * activities with extras. Location-dependent actions either run at once when permission is held or
 * wait in locationRunnable until onRequestPermissionsResult grants it.
 */
package hu.jalmetra.aranyhomok.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyWebView;
import hu.jalmetra.EContentViewer.cordova.CordovaChromeClient;
import hu.jalmetra.EContentViewer.cordova.CordovaWebView;
import hu.jalmetra.EContentViewer.cordova.CordovaWebViewClient;
import hu.jalmetra.EContentViewer.cordova.LOG;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.aranyhomok.CalendarHandler;
import hu.jalmetra.aranyhomok.MLCordovaWebViewClient;
import hu.jalmetra.aranyhomok.MessageParser;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.MyConn;
import hu.jalmetra.aranyhomok.MyMenuHelper;
import hu.jalmetra.aranyhomok.MyPreferences;
import hu.jalmetra.aranyhomok.R;
import hu.jalmetra.aranyhomok.db.Bean.MyEvent;
import hu.jalmetra.aranyhomok.dialog.ML_BaseDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.tinymission.rss.SpinnerDialog;
import hu.jalmetra.EContentViewer.Activity.SchematicMapActivity;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameLevel;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Pages.CPCalendar;
import hu.jalmetra.EContentViewer.Pages.CPEvent;
import hu.jalmetra.EContentViewer.Pages.CPEventList;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.Util.TourUtil;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Bean.PageParam;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDynamicItemsDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentMetaDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.EContentViewer.db.DAO.NativeEventDAO;
import hu.jalmetra.EContentViewer.db.DAO.PageParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.aranyhomok.Adapters.MyMultiChoiceAdapter;
import hu.jalmetra.aranyhomok.AsyncTasks.FileDownload;
import hu.jalmetra.aranyhomok.Pages.CPGame;
import hu.jalmetra.aranyhomok.Pages.CPGameList;
import hu.jalmetra.aranyhomok.Pages.CPNationalValue;
import hu.jalmetra.aranyhomok.Pages.CPNationalValueList;
import hu.jalmetra.aranyhomok.Pages.CPNativeEvent;
import hu.jalmetra.aranyhomok.Pages.CPNativeEventList;
import hu.jalmetra.aranyhomok.Pages.CPSight;
import hu.jalmetra.aranyhomok.Pages.CPSightList;
import hu.jalmetra.aranyhomok.Pages.CPTour;
import hu.jalmetra.aranyhomok.Pages.CPTourItem;
import hu.jalmetra.aranyhomok.Pages.CPTourItemList;
import hu.jalmetra.aranyhomok.Pages.CPTourList;
import hu.jalmetra.aranyhomok.Pages.CPTownList;
import hu.jalmetra.aranyhomok.Pages.FirstPageCPList;
import hu.jalmetra.aranyhomok.Pages.MyCPContent;
import hu.jalmetra.aranyhomok.Pages.MyCPDynamicList;
import hu.jalmetra.aranyhomok.Pages.MyCPList;
import hu.jalmetra.aranyhomok.SendMessage;
import hu.jalmetra.aranyhomok.Util.MyMyLocation;
import hu.jalmetra.aranyhomok.db.DAO.MyContentDAO;
import hu.jalmetra.aranyhomok.db.DAO.MyGpsCoordinatesDAO;
import hu.jalmetra.aranyhomok.dialog.NetCheckDialog3;
import hu.jalmetra.aranyhomok.game.CrossWordGameActivity;
import hu.jalmetra.aranyhomok.game.HangmanGameActivity;
import hu.jalmetra.aranyhomok.game.LetterShuffleGameActivity;
import hu.jalmetra.aranyhomok.game.MemoryGameActivity;
import hu.jalmetra.aranyhomok.game.OrderGameActivity;
import hu.jalmetra.aranyhomok.game.QuizGameActivity;
import hu.jalmetra.aranyhomok.game.ScratchGameActivity;
import hu.jalmetra.aranyhomok.game.SliderGameActivity;
import hu.jalmetra.aranyhomok.game.TypeQuizActivity;
import hu.jalmetra.aranyhomok.game.WordSearchGameActivity;
import hu.jalmetra.aranyhomok.game.YesNoQuizGameActivity;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class MyContentViewActivity extends ContentViewActivity {

	public static final String TAG = "MyContentViewActivity";
	/**
	 * Extra carrying the category group. getIntentExtras treats a missing or 0 value as unset and
	 * looks the group up from the content instead. showOnListPage passes the same key as the
	 * literal "category_group".
	 */
	public static final String KEY_CATEGORY_GROUP = "category_group";
	/**
	 * Upper bound on the ids or contents a list page keeps. The sight, national value, event and
	 * dynamic list loaders keep the first 100 entries of a longer list and set tooMuch, which
	 * makes myPostExecute show a warning.
	 */
	public static final int LIMIT = 100;
	/**
	 * Sentinel ordering id for measuring distances from a place instead of the device: the content
	 * page location in loadDynamicListPage, and the event city (or the selected sight or event) in
	 * the sight and event loaders. It is also a key in the per-ordering caches, so an ordering id
	 * with the same value would share its cache slot.
	 */
	public static final int ORDERING_TO_PLACE = 12345678;
	/**
	 * Sentinel ordering id for sorting and filtering by distance from the device location.
	 * Together with ORDERING_TO_PLACE it also makes loadDynamicListPage record the kept ids in
	 * resultListItemIds.
	 */
	public static final int ORDERING_TO_POSITION = 91011121;
	/**
	 * Request codes: the two permission codes are matched in onRequestPermissionsResult, and
	 * REQUEST_GAME is matched in onActivityResult for every game screen and for
	 * GameStatesActivity.
	 */
	public static final int REQUEST_PERMISSION_LOCATION = 231;
	public static final int REQUEST_PERMISSION_CALENDAR = 232;
	public static final int REQUEST_GAME = 233;
	/**
	 * Intent extra keys read in getIntentExtras. Each value then narrows the queries of the list
	 * loaders.
	 */
	public static final String KEY_SEARCH_WORD = "search_word";
	public static final String KEY_CITY_ID = "city_id";
	public static final String KEY_CITY_NAME = "city_name";
	public static final String KEY_REGION_IDS = "region_ids";
	public static final String KEY_NATIONAL_VALUE_STORE_NAME = "national_value_Store_name";

	/**
	 * Contents of the dynamic list page for the current ordering. loadDynamicListPage sets it,
	 * capped at LIMIT, and myPostExecute checks it on type 22 pages.
	 */
	ArrayList<Content> finalList;
	/**
	 * Id lists behind the sight, event, tour, national value and game list pages. In myPostExecute
	 * the event, sight and national value lists decide whether a no-result dialog appears.
	 */
	ArrayList<Integer> finalEventList, finalSightList,
			finalTourList, finalNationalValueList, finalGameList;

	/**
	 * Group id of the page's category (see CategoryGroup). It chooses the menu variant and whether
	 * a type 1 page is recorded in preferences, and it is forwarded to other list pages and to the
	 * category map.
	 */
	public int categoryGroup;
	String searchWord, nationalValueStoreName;
	/**
	 * City filter name. It is passed to the sight and event queries and is also looked up as an
	 * EventCity when ordering by ORDERING_TO_PLACE.
	 */
	String eventCityName;
	/**
	 * A nonzero city id makes loadDynamicListPage query by city, with searchWord when one is set,
	 * instead of listing the page's children.
	 */
	int cityId;

	/**
	 * Header views. setContestVisibility and setHighlightVisibility look them up again while they
	 * are still null, so those setters work before myPostExecute has assigned them.
	 */
	private RelativeLayout rlContest, rlHighlight;
	public boolean tooMuch;

	private LinearLayout llPoints;
	private ViewFlipper flipper;
	/**
	 * Action waiting for the location permission. Every requester overwrites it, so only the
	 * latest request runs. Once permission is granted, onRequestPermissionsResult runs it after a
	 * fresh location fetch.
	 */
	private Runnable locationRunnable;
	
	/**
	 * Formats for event dates in the share and e-mail texts. sdf gives the day only; sdfWithHour
	 * adds the time, whose second token getMessageFromEvent splits off.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdfWithHour = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	/**
	 * Per-ordering caches keyed by contentOrderingId: dynamic list contents, event instance ids
	 * and sight ids. The matching loader reuses an entry instead of querying and stores new
	 * results here. categoryHandler clears the content and sight caches when the categories
	 * change.
	 */
	Hashtable<Integer, ArrayList<Content>> orderedListItems = new Hashtable<Integer, ArrayList<Content>>();
	Hashtable<Integer, ArrayList<Integer>> orderedEventListItems = new Hashtable<Integer, ArrayList<Integer>>();
	Hashtable<Integer, ArrayList<Integer>> orderedSightListItems = new Hashtable<Integer, ArrayList<Integer>>();
	
	/**
	 * Region ids from the KEY_REGION_IDS extra; null when the extra is missing.
	 */
	private ArrayList<Integer> mRegionIds;

	private int selectedImagePosition = 0;
	/**
	 * Set by createWithLinkOrderType before a refresh. loadSightListPage then keeps finalSightList
	 * instead of querying again and skips the device-distance filter; it clears the flag on its
	 * way out.
	 */
	private boolean fromOrder = false;

    /**
     * Side menu of this screen, recreated in myPostExecute and onRestart. Back presses and
     * backToFirstPage close it first when it is open.
     */
    MyMenuHelper menuHelper;
    	
	/**
	 * Creates the app's web view, applies the stored font size as text zoom and allows file and
	 * content access for local pages. It then hands the view to the three-argument init together
	 * with the app's own web view client and a Cordova chrome client.
	 */
	@Override
	public void init() {

		Log.d(TAG, ">>>> init() called");
		// The web view does not consume key events itself
		final MyWebView webView = new MyWebView(this) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && menuHelper != null) {
					boolean isMenuOpen = menuHelper.isMenuOpen;
				}
				return false;
			}

			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && menuHelper != null) {
					boolean isMenuOpen = menuHelper.isMenuOpen;
				}
				return false;
			}
		};

		webView.setFirstPage(mFirstPage);
		webView.bindButton(false);
		WebSettings settings = webView.getSettings();
		initWebSettings(settings);
		// Text zoom comes from the stored font size preference, so every page of this screen uses
		// the user's chosen size.
		settings.setTextZoom(MyPreferences.getFontSize(this));

		settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        
		init(
				webView,
				new MLCordovaWebViewClient(this, webView),
				new CordovaChromeClient(this, webView));
	}

	/**
	 * Makes webView the activity's appView and links both clients to it in both directions. The
	 * view fills its parent with weight 1, honours the DisallowOverscroll property, starts
	 * invisible and is added to root, which becomes the content view. myPostExecute later moves it
	 * into the header layout.
	 */
	@Override
	public void init(CordovaWebView webView, CordovaWebViewClient webViewClient,
			CordovaChromeClient webChromeClient) {
		LOG.d(TAG, "CordovaActivity.init()");

		appView = webView;
		appView.setId(0);

		appView.setWebViewClient(webViewClient);
		appView.setWebChromeClient(webChromeClient);
		webViewClient.setWebView(appView);
		webChromeClient.setWebView(appView);

		appView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
		// Overscroll is switched off only when DisallowOverscroll is true and the platform is
		// Gingerbread or newer, the level where setOverScrollMode exists.
		if (getBooleanProperty("DisallowOverscroll", false)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				appView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
		}
		appView.setVisibility(View.INVISIBLE);

		root.addView(appView);
		setContentView(root);

		cancelLoadUrl = false;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
	
	/**
	 * Runs after the content has loaded. It switches the screen to the header layout, re-parents
	 * the web view into it and prepares highlight images on the first page. It also creates the
	 * menu helper, fetches push channels when none are stored, records the visited page and
	 * reports empty or truncated lists.
	 */
	@Override
	public void myPostExecute() {
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.header);
		// On the content screen btnMenu is the home button; the header's own home button is not used.
		findViewById(R.id.btnHome).setVisibility(View.GONE);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		
		// The web view comes out of root before it is added to the header layout, because a view
		// can have only one parent. If it already sits in another parent, addView throws and the
		// catch only logs it.
		try{
			root.removeView(appView);
			layout.addView(appView);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		// These lookups need the header layout set just above; before that, findViewById returns
		// null.
		rlContest = (RelativeLayout) findViewById(R.id.rl_contest);
		rlHighlight = (RelativeLayout) findViewById(R.id.rl_highlight);

		flipper = (ViewFlipper) findViewById(R.id.flipper);
		llPoints = (LinearLayout) findViewById(R.id.ll_points);

		// Only the start page shows the highlight and contest areas. Other pages hide both, and
		// the visibility setters look the views up if needed.
		if (mContent != null
				&& mContent.getId() == MyApplicationContext
						.getFirstPageId(mLang)) {
			
			// The highlight list is read on the UI thread; only the image decoding runs in the
			// background.
			final ArrayList<Event> highlightedEvents = EventDAO.getInstance(this)
					.selectValidHighlightedEvents(mLang);
			EventDAO.getInstance(this).selectValidContestEvents(mLang);

			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					// Each highlighted event gets the first of its images decoded into a bitmap.
					// Events without images get none, and a decode failure is only logged. The
					// bitmaps are stored on the Event objects themselves, so onPostExecute has
					// nothing to do.
					if (highlightedEvents != null) {
						for (Event event : highlightedEvents) {
							ArrayList<EventImage> imgs = EventImageDAO
									.getInstance(MyContentViewActivity.this)
									.selectImagesOfEvent(event.getEventId());
							if (imgs != null && !imgs.isEmpty()) {
								String path = imgs.get(0).getPath();
								try {
									event.setHighlightImage(BitmapFactory
											.decodeFile(path));
								} catch (Exception e) {
									e.printStackTrace();
								}	
							}
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
				}
			}.execute();
			
		} else {
			setContestVisibility(View.GONE);
			setHighlightVisibility(View.GONE);
		}

		// baseLayout is the container each menu helper variant is attached to.
		RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);

		// Types 28, 11, 27 and 10, and every other page except the first page, use ML_BACK; only
		// the first page uses ML_MAINPAGE. When mContent is null, no menu helper is created.
		if(mContent != null){
	        if(mContent.getType()==28 || mContent.getType()==11){
	        		menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK,baseLayout, mLang);
	        } else if(mContent.getType()==27 || mContent.getType()==10) {
	        		menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK,baseLayout, mLang);
	        } else {
	        	   if(mContentId == ApplicationContext.getFirstPageId(mLang))
	        		   menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_MAINPAGE,baseLayout, mLang);
	        	   else      		   
	        		   menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK,baseLayout, mLang);
	        }
		}
               
        // Push channels are fetched only when none are stored and a connection exists; isOnline
        // returns 0 when offline. The background task saves the channels and marks every page the
        // server reports as rated. The first channel is then registered on a separate thread.
        List<PushChannel> pushChannels = MyPreferences.getPushChannels(this);
        if (pushChannels == null || pushChannels.isEmpty()) {
        	if (Conn.isOnline() != 0) {
        		new AsyncTask<Void, Void, Void>() {
            		
            		List<PushChannel> channels = null;
            		ArrayList<Integer> ratedPages;
            		
        			@Override
        			protected void onPreExecute() {
        				super.onPreExecute();
        			}

        			@Override
        			protected Void doInBackground(Void... params) {
        				channels = MyConn.getAllPushChannels();
        				if (channels != null) {
        					MyPreferences.savePushChannels(MyContentViewActivity.this, channels);
        				}
        				
        				// MessageParser turns the server reply into page ids. Each id is stored as
        				// rated, and loadJavaScript later reflects this with the rated button
        				// class.
        				ratedPages = MessageParser.getRatedPages(MyConn.getRatedPages());
        				if (ratedPages != null && !ratedPages.isEmpty()) {
        					for (int i = 0; i < ratedPages.size(); i++) {
        						MyPreferences.setRated(MyContentViewActivity.this, ratedPages.get(i));
        					}
        				}
        				return null;
        			}

        			@Override
        			protected void onPostExecute(Void result) {
        				super.onPostExecute(result);
        				// Registration uses the first channel with the current language, on a
        				// plain Thread, so it stays off the UI thread that runs onPostExecute.
        				if (channels != null) {
        					new Thread(new Runnable(){
    							public void run() {
    								if (channels != null && !channels.isEmpty()) {
    									MyConn.registerToChannel(channels.get(0), mLang);
                        			}
    							}
        					}).start();
        				}
        			}
            	}.execute();
			}
        }

        // Without a content (no start page found) there is no page to record or result to report.
        if (mContent == null) return;
        // Type 1 pages of the five category groups are recorded twice, through
        // savePageWithCategoryGroup and through savePage, both with the content id.
        if (mContent.getType() == 1) {
        	if (categoryGroup == CategoryGroup.CG_Esemenyek || categoryGroup == CategoryGroup.CG_Latnivalok
        			|| categoryGroup == CategoryGroup.CG_Szabadido || categoryGroup == CategoryGroup.CG_Szallashelyek
        			|| categoryGroup == CategoryGroup.CG_Vendeglatohelyek) {
				MyPreferences.savePageWithCategoryGroup(this, mContentId);
				MyPreferences.savePage(this, mContentId);
        	}
        }
        // Type 27 pages are recorded by sight id. loadLastSeenPage later reads getSavedPages as
        // sight ids for a CPSightList.
        if (mContent.getType() == 27) {
			MyPreferences.savePage(this, mSightId);
        }
        
        // Event list types 0 and 7 are the two that loadContentData sends to loadEventListPage,
        // the only method that fills finalEventList. These checks therefore read the list just
        // built for this page.
        if (mContent.getType() == 11 && (eventListType == 0 || eventListType == 7)) {
        	if (finalEventList != null && !finalEventList.isEmpty()) {
        		// tooMuch is set when a loader cut its list to LIMIT. This dialog only warns; OK
        		// leaves the user on the page.
        		if (tooMuch) {
            		ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, null, getResources().getString(R.string.btn_ok), null) {			
            			@Override
            			public void onSend() {
            				dismiss();
            			}			
            			@Override
            			public void onNegativeButtonClicked() {}
            		};
            		dialog.setQuestion(getResources().getString(R.string.warning_too_much));
            		dialog.show();
            	}
        	} else {
        		// A null or empty event list (or search) shows a no-result dialog whose OK button
        		// also finishes this activity; the calendar and day pages have none. A non-empty
        		// list only warns when tooMuch is set. The same rule repeats below for type 22, the
        		// sight list page and the national value list page.
        		ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, null, getResources().getString(R.string.btn_ok), null) {			
        			@Override
        			public void onSend() {
        				dismiss();
        				MyContentViewActivity.this.finish();
        			}			
        			@Override
        			public void onNegativeButtonClicked() {}
        		};
        		dialog.setQuestion(getResources().getString(R.string.msg_no_result_found));
        		dialog.show();
        	}      	
        }
        
        // Type 22 pages read finalList, which loadDynamicListPage fills.
        if (mContent.getType() == 22) {
        	if (finalList != null && !finalList.isEmpty()) {
        		if (tooMuch) {
            		ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, null, getResources().getString(R.string.btn_ok), null) {			
            			@Override
            			public void onSend() {
            				dismiss();
            			}			
            			@Override
            			public void onNegativeButtonClicked() {}
            		};
            		dialog.setQuestion(getResources().getString(R.string.warning_too_much));
            		dialog.show();
            	}
        	} else {
        		ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, null, getResources().getString(R.string.btn_ok), null) {			
        			@Override
        			public void onSend() {
        				dismiss();
        				MyContentViewActivity.this.finish();
        			}			
        			@Override
        			public void onNegativeButtonClicked() {}
        		};
        		dialog.setQuestion(getResources().getString(R.string.msg_no_result_found));
        		dialog.show();
        	}
	    }
        
        // The sight list page reads finalSightList from loadSightListPage.
        if (mContent.getId() == MyApplicationContext.getSightListPage(mLang)) {
        	if (finalSightList != null && !finalSightList.isEmpty()) {
        		if (tooMuch) {
            		ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, null, getResources().getString(R.string.btn_ok), null) {			
            			@Override
            			public void onSend() {
            				dismiss();
            			}			
            			@Override
            			public void onNegativeButtonClicked() {}
            		};
            		dialog.setQuestion(getResources().getString(R.string.warning_too_much));
            		dialog.show();
            	}
        	} else {
        		ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, null, getResources().getString(R.string.btn_ok), null) {			
        			@Override
        			public void onSend() {
        				dismiss();
        				MyContentViewActivity.this.finish();
        			}			
        			@Override
        			public void onNegativeButtonClicked() {}
        		};
        		dialog.setQuestion(getResources().getString(R.string.msg_no_result_found));
        		dialog.show();
        	}
	    }
        
        // The national value list page reads finalNationalValueList from
        // loadNationalValueListPage.
        if (mContent.getId() == MyApplicationContext.getNationalValueListPage(mLang)) {
        	if (finalNationalValueList != null && !finalNationalValueList.isEmpty()) {
        		if (tooMuch) {
            		ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, null, getResources().getString(R.string.btn_ok), null) {			
            			@Override
            			public void onSend() {
            				dismiss();
            			}			
            			@Override
            			public void onNegativeButtonClicked() {}
            		};
            		dialog.setQuestion(getResources().getString(R.string.warning_too_much));
            		dialog.show();
            	}
        	} else {
        		ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, null, getResources().getString(R.string.btn_ok), null) {			
        			@Override
        			public void onSend() {
        				dismiss();
        				MyContentViewActivity.this.finish();
        			}			
        			@Override
        			public void onNegativeButtonClicked() {}
        		};
        		dialog.setQuestion(getResources().getString(R.string.msg_no_result_found));
        		dialog.show();
        	}
	    }     
	}
	
	/**
	 * Reads the list filters after the base extras. super.getIntentExtras must run first, because
	 * the category group fallback queries by mContentId. Missing string extras stay null, and
	 * loadDynamicListPage treats a null searchWord as no search.
	 */
	@Override
	public void getIntentExtras() {
		super.getIntentExtras();
		categoryGroup = getIntent().getIntExtra(KEY_CATEGORY_GROUP, 0);
		if (categoryGroup == 0) {
			// With no category group in the intent, the group is looked up from the content
			// category of mContentId.
			categoryGroup = ContentCategoryDAO.getInstance(
					ApplicationContext.getAppContext())
					.selectCategoryGroupByContentId(mContentId);
		}
		searchWord = getIntent().getStringExtra(KEY_SEARCH_WORD);
		cityId = getIntent().getIntExtra(KEY_CITY_ID, 0);
		eventCityName = getIntent().getStringExtra(KEY_CITY_NAME);
		mRegionIds = getIntent().getIntegerArrayListExtra(KEY_REGION_IDS);
		nationalValueStoreName = getIntent().getStringExtra(KEY_NATIONAL_VALUE_STORE_NAME);
	}
	
	/**
	 * Opens the tour's GPX screen with this content id as the tour id, then finishes this activity
	 * so it is not left on the back stack. loadContentData calls it for type 24 content.
	 */
	@Override
	public void walkPageHandler() {
		Intent i = new Intent(MyContentViewActivity.this,
				AranyhomokGpxActivity.class);
		i.putExtra("tour_id", mContentId);
		i.putExtra("lang", mLang);
		startActivity(i);
		finish();
	}
	
	/**
	 * Handles page links that need native code. Anything not matched here goes to the base class.
	 */
	@Override
	public void createWithNative(String url) {
		if (url.startsWith("search_page_native#")) {
			// The rest after the prefix is a comma-separated list of sight subcategory ids:
			// "search_page_native#3,7" yields [3, 7] for the sight search page. Each piece goes
			// through Integer.parseInt, which throws NumberFormatException on anything that is not
			// an integer.
			url = url.substring("search_page_native#".length(), url.length());
			
			ArrayList<Integer> subcategoryIds = new ArrayList<Integer>();
			ArrayList<String> strings = splitStrByComma(url);
			for (String id : strings) {
				subcategoryIds.add(Integer.parseInt(id));
			}
			openSightSearchPage(subcategoryIds);
			
		} else if (url.equalsIgnoreCase("search_events")) {
			openEventSearchPage(4);
			
		} else if (url.equalsIgnoreCase("search_tours")) {
			openToursList();
			
		} else if (url.equalsIgnoreCase("search_page")) {
			
		} else if (url.equalsIgnoreCase("search_national_values")) {
			
			openNationalValuesSearchPage();
			
		} else if (url.equalsIgnoreCase("sendMessage")) {
			showSendMessageDialog();
			
		} else if (url.equalsIgnoreCase("addToCalendar")) {
			// Without the calendar permission, a request is made instead, and
			// onRequestPermissionsResult calls addToCalendar once it is granted.
			if (hasCalendarPermission()) {
				addToCalendar();
			} else {
				requestCalendarPermission();
			}
			
		} else if (url.equalsIgnoreCase("search_games")) {
			launchGames();
			
		} else if (url.startsWith("contest")) {
			contest();
			
		} else if (url.equalsIgnoreCase("show_gallery")) {
			// The gallery follows the first nonzero id in this order: sight, event instance, tour,
			// national value, tour item. A page with none of them opens nothing.
			if (mSightId != 0) {
				showGallery(mSightId, GalleryActivity.TYPE_SIGHT);
			} else if (eventInstanceId != 0) {
				showGallery(eventInstanceId, GalleryActivity.TYPE_EVENT);
			} else if (mTourId != 0) {
				showGallery(mTourId, GalleryActivity.TYPE_TOUR);
			} else if (mNationalValueId != 0) {
				showGallery(mNationalValueId, GalleryActivity.TYPE_NATIONAL_VALUE);
			} else if (mTourItemId != 0) {
				showGallery(mTourItemId, GalleryActivity.TYPE_TOUR_ITEM);
			}
		} else {
			super.createWithNative(url);
		}
	}

	/**
	 * Opens the gallery for one item id and item type through doWithNetOnly with an empty message
	 * string, like the map screens of this class.
	 */
	private void showGallery(final int id, final int type) {
		MyApplicationContext.doWithNetOnly(MyContentViewActivity.this, new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(MyContentViewActivity.this, GalleryActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", type);
				intent.putExtra("lang", mLang);
				startActivity(intent);
			}
		}, "");
	}

	/**
	 * Builds a calendar entry for the current eventInstanceId. The instance supplies start, end
	 * and all-day; its event, found by the instance's event id string parsed to int, supplies the
	 * title; the event params supply the address. The address is set twice, and the later "city,
	 * address" form is the one kept. CalendarHandler.insertWithIntent then hands the entry over,
	 * and the date string is only logged.
	 */
	private void addToCalendar() {
		MyEvent me = new MyEvent();
		EventInstance ei = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
		Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(ei.getEventId()), mLang);
		EventParams params = EventParamsDAO.getInstance(this).selectByEventId(event.getEventId());

		String name = event.getTitle();
		String address = params.getAddress();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String timestamp = sdf.format(new Date(ei.getStart()));

		me.setName(name);
		me.setAddress(address);
		me.setFrom(ei.getStart());
		me.setTo(ei.getEnd());
		me.setAllDay(ei.getAllDay());
		me.setAddress(params.getCity() + ", " + params.getAddress());
		
		Log.d(TAG, "timestamp: " + timestamp);
		
		CalendarHandler.insertWithIntent(this, me);
    }
	
	/**
	 * Opens the event page in a new instance of this activity. The content id is the event page
	 * for the app language from getAppLang rather than mLang. The "EventID" extra carries the
	 * instance id read back from the database.
	 */
	@Override
	public void createWithEventContent(int id) {
		Log.d(TAG, String.format(">>>>> createWithEventContent(%s)", id));
		EventInstance instance = EventInstanceDAO.getInstance(this).getEventInstanceById(id);
		Intent intent = new Intent(this, MyContentViewActivity.class);
		intent.putExtra("ContentID",MyApplicationContext.getEventPageId(MyApplicationContext.getAppLang()));
		intent.putExtra("PageType",Enums.PageType.ptContent);
		intent.putExtra("EventID" ,instance.getEventInstanceId());
		startActivity(intent);	
	}
	
	/**
	 * The createWith... methods follow one pattern: a new instance of this activity on a fixed
	 * page id, with the item's id in an extra. For the sight, tour, game, tour item, national
	 * value and event page ids, loadContentData builds the matching page object.
	 */
	@Override
	public void createWithSightContent(int id) {
		Log.d(TAG, String.format(">>>>> createWithSightContent(%s)", id));
		Intent intent = new Intent(this, MyContentViewActivity.class);
		intent.putExtra("ContentID", MyApplicationContext.getSightPage(mLang));
		intent.putExtra("PageType",Enums.PageType.ptContent);
		intent.putExtra("SightID", id);
		startActivity(intent);
	}
	
	@Override
	public void createWithOfferContent(int id) {
		Log.d(TAG, String.format(">>>>> createWithOfferContent(%s)", id));
		Intent intent = new Intent(this, MyContentViewActivity.class);
		intent.putExtra("ContentID",MyApplicationContext.getOfferPage(mLang));
		intent.putExtra("PageType",Enums.PageType.ptContent);
		intent.putExtra("OfferId" ,id);
		startActivity(intent);	
	}
	
	@Override
	public void createWithTourContent(int id) {
		Log.d(TAG, String.format(">>>>> createWithTourContent(%s)", id));
		Intent intent = new Intent(this, MyContentViewActivity.class);
		intent.putExtra("ContentID", MyApplicationContext.getTourPage(mLang));
		intent.putExtra("PageType",Enums.PageType.ptContent);
		intent.putExtra("TourId", id);
		startActivity(intent);
	}
	
	@Override
	public void createWithGameContent(int id) {
		Log.d(TAG, String.format(">>>>> createWithGameContent(%s)", id));
		Intent intent = new Intent(this, MyContentViewActivity.class);
		intent.putExtra("ContentID", MyApplicationContext.getGamePage(mLang));
		intent.putExtra("PageType",Enums.PageType.ptContent);
		intent.putExtra("GameId", id);
		startActivity(intent);
	}
	
	/**
	 * FLAG_ACTIVITY_NO_HISTORY keeps the tour item page off the back stack once the user leaves
	 * it.
	 */
	@Override
	public void createWithTourItemContent(int id) {
		Log.d(TAG, String.format(">>>>> createWithTourItemContent(%s)", id));
		Intent intent = new Intent(this, MyContentViewActivity.class);
		intent.putExtra("ContentID", MyApplicationContext.getTourItemPage(mLang));
		intent.putExtra("PageType",Enums.PageType.ptContent);
		intent.putExtra("TourItemId", id);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}

    @Override
    public void createWithNationalValueContent(int nationalValueId) {
        Log.d(TAG, String.format(">>>>> createWithNationalValueContent(%s)", nationalValueId));
        Intent myIntent = new Intent(this, MyContentViewActivity.class);
        myIntent.putExtra("ContentID", MyApplicationContext.getNationalValuePage(mLang));
        myIntent.putExtra("PageType", Enums.PageType.ptContent);
        myIntent.putExtra("NationalValueId", nationalValueId);
        startActivity(myIntent);
    }

    /**
     * Chooses the screen for a tour from its items, its GPX file and its map type. With no items,
     * it opens the GPX screen if the file exists and nothing otherwise. With items and a GPX file,
     * it opens the GPX screen when online and the tour items list page offline. With items but no
     * file, map type 0 gives the items list, 2 the GPX screen online or the list offline, and 1
     * the schematic map. Other map types and an unknown tour open nothing.
     */
    @Override
    public void launchTour(int tourId){
    	Tour tour = TourDAO.getInstance(this).selectByIdAndLang(tourId, mLang);
        // The GPX file is expected at TOURS_DIR/<tourId>.gpx, for example TOURS_DIR/12.gpx for
        // tour 12.
        File tourFile = new File(ApplicationContext.TOURS_DIR + File.separator + tourId + ".gpx");
    	if (tour != null) {
    		if ((tour.getItems() == null || tour.getItems().isEmpty()) && tourFile.exists()) {
    			Intent myIntent = new Intent(this, AranyhomokGpxActivity.class);
    			myIntent.putExtra("tour_id", tourId);
    			myIntent.putExtra("lang", mLang);
                myIntent.putExtra("has_contour", 1);
    			startActivity(myIntent);
    		}
    		else if(tour.getItems() == null || tour.getItems().isEmpty()){
    			return;
    		}
    		else if (tourFile.exists()) {
                if (Conn.isOnline() != 0) {
                    Intent myIntent = new Intent(this, AranyhomokGpxActivity.class);
                    myIntent.putExtra("tour_id", tourId);
                    myIntent.putExtra("lang", mLang);
                    myIntent.putExtra("has_contour", 1);
                    startActivity(myIntent);
                }
                else{
                    Intent myIntent = new Intent(this, MyContentViewActivity.class);
                    myIntent.putExtra("ContentID", MyApplicationContext.getTourItemsListPage(mLang));
                    myIntent.putExtra("PageType", Enums.PageType.ptContent);
                    myIntent.putExtra("TourId", tourId);
                    startActivity(myIntent);
                }
            }
    		else {
    			if (tour.getMapType() == 0) {
                    Intent myIntent = new Intent(this, MyContentViewActivity.class);
                    myIntent.putExtra("ContentID", MyApplicationContext.getTourItemsListPage(mLang));
                    myIntent.putExtra("PageType", Enums.PageType.ptContent);
                    myIntent.putExtra("TourId", tourId);
                    startActivity(myIntent);
				}
    			else if(tour.getMapType() == 2) {
                    if (Conn.isOnline() != 0) {
                        Intent myIntent = new Intent(this, AranyhomokGpxActivity.class);
                        myIntent.putExtra("tour_id", tourId);
                        myIntent.putExtra("lang", mLang);
                        myIntent.putExtra("has_contour", 1);
                        startActivity(myIntent);
                    }
                    else{
                        Intent myIntent = new Intent(this, MyContentViewActivity.class);
                        myIntent.putExtra("ContentID", MyApplicationContext.getTourItemsListPage(mLang));
                        myIntent.putExtra("PageType", Enums.PageType.ptContent);
                        myIntent.putExtra("TourId", tourId);
                        startActivity(myIntent);
                    }
				}
    			else if (tour.getMapType() == 1) {
    				// SchematicMapActivity reads its own extra names ("tourId", "tourItemId"),
    				// which differ from the "tour_id" key used for AranyhomokGpxActivity. It also receives
    				// the current mTourItemId as well as the tour id.
    				Intent myIntent = new Intent(this, SchematicMapActivity.class);
                    myIntent.putExtra("tourId", tourId);
                    myIntent.putExtra("tourItemId", mTourItemId);
                    myIntent.putExtra("lang", mLang);
                    startActivity(myIntent);
				}
    		}
    	}
    }

    /**
     * Starts a game at its first level. A game already on the device launches at once; otherwise
     * the user is asked to download it, and the same launch runs after the download. A game with a
     * single item opens the task screen for that item's task at the level; a game with several
     * items opens GameStatesActivity.
     */
    @Override
    public void launchGame(int gameId) {
        super.launchGame(gameId);
        Game storedGame = GameDAO.getInstance(this).selectByIdAndLang(gameId, mLang);

        // held in an array so the download callback below can update it
        final int[] levelId = {storedGame != null && storedGame.getLevels() != null && !storedGame.getLevels().isEmpty() ? storedGame.getLevels().get(0).getId() : 0};
        // isGameExists decides between launching now and the download path; a stored game record
        // alone is not enough.
        if (storedGame != null && MyApplicationContext.isGameExists(gameId)) {
            MyApplicationContext.setSelectedGameLevel(levelId[0]);
            // Only a one-item game skips the state screen; getItems() must not be null here.
            if (storedGame.getItems().size() == 1) {
                GameItem gameItem = storedGame.getItems().get(0);
                int taskId = 0;
                int gameType = 0;
                // The first task-to-level entry for the level gives the task id and game type.
                // When none matches, taskId stays 0 and no screen opens.
                for (GameItem.TaskToLevel ttl : gameItem.getTaskToLevels()) {
                    if (ttl.gameLevelId == levelId[0]) {
                        taskId = ttl.gameTaskId;
                        gameType = ttl.gameType;
                        break;
                    }
                }
                if (taskId != 0) {
                    // Game types map to screens: 3 MemoryGameActivity, 4 SliderGameActivity, 2 and
                    // 1 QuizGameActivity, 12 YesNoQuizGameActivity, 13 TypeQuizActivity, 5
                    // LetterShuffleGameActivity, 9 ScratchGameActivity, 11 OrderGameActivity, 6
                    // HangmanGameActivity, 7 WordSearchGameActivity and 15 CrossWordGameActivity.
                    // Any other type opens nothing.
                    if (gameType == 3) {
                        Intent myIntent = new Intent(this, MemoryGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("lang", mLang);
                        // Every launch here uses request code REQUEST_GAME. A result therefore cannot tell
                        // the game types apart by its request code.
                        startActivityForResult(myIntent, REQUEST_GAME);
                    } else if (gameType == 4) {
                        Intent myIntent = new Intent(this, SliderGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, REQUEST_GAME);
                    } else if (gameType == 2) {
                        Intent myIntent = new Intent(this, QuizGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("quiz_type", gameType);
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, REQUEST_GAME);
                    } else if (gameType == 1) {
                        Intent myIntent = new Intent(this, QuizGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("quiz_type", gameType);
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, REQUEST_GAME);
                    } else if (gameType == 12) {
                        Intent myIntent = new Intent(this, YesNoQuizGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, REQUEST_GAME);
                    } else if (gameType == 13) {
                        Intent myIntent = new Intent(this, TypeQuizActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, REQUEST_GAME);
                    } else if (gameType == 5) {
                        Intent myIntent = new Intent(this, LetterShuffleGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, REQUEST_GAME);
                    } else if (gameType == 9) {
                        Intent myIntent = new Intent(this, ScratchGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, REQUEST_GAME);
                    } else if (gameType == 11) {
                        Intent myIntent = new Intent(this, OrderGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, REQUEST_GAME);
                    } else if (gameType == 6) {
                        Intent myIntent = new Intent(this, HangmanGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, REQUEST_GAME);
                    } else if (gameType == 7) {
                        Intent myIntent = new Intent(this, WordSearchGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, REQUEST_GAME);
                    } else if (gameType == 15) {
                        Intent myIntent = new Intent(this, CrossWordGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, REQUEST_GAME);
                    }
                }
            } else {
                // Several items go to GameStatesActivity with the first level, which the state
                // screen receives as "level_id".
                Intent myIntent = new Intent(this, GameStatesActivity.class);
                myIntent.putExtra("game_id", gameId);
                myIntent.putExtra("level_id", levelId[0]);
                myIntent.putExtra("lang", mLang);
                startActivityForResult(myIntent, REQUEST_GAME);
            }
        } else {
            // The download path runs behind doWithCheckNetDialog and reads the game again inside
            // it. If no game record is found, no dialog appears.
            MyApplicationContext.doWithCheckNetDialog(this, new Runnable() {
                @Override
                public void run() {
                    final Game game = GameDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(gameId, mLang);
                    if (game != null) {
                        game.getZipFile();

                        String downloadStr = getString(R.string.download);
                        String ok = getString(R.string.ok);
                        String cancel = getString(R.string.cancel);
                        // Pressing OK (onSend) registers the game and starts the download task.
                        // Cancel does nothing, and the game is not launched.
                        ML_BaseDialog d = new ML_BaseDialog(MyContentViewActivity.this, downloadStr, ok, cancel) {
                            @Override
                            public void onSend() {
                                // The game is registered with addGame before the download starts.
                                ApplicationContext.addGame(gameId);
                                (new AsyncTask<Void, Void, Void>() {
                                    SpinnerDialog sd;
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        sd = new SpinnerDialog(MyContentViewActivity.this);

                                        // The spinner cannot be cancelled, so it stays up until
                                        // onPostExecute dismisses it. A failure to show it is only
                                        // logged.
                                        sd.setCancelable(false);
                                        try {
                                            sd.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        // Download and pack processing run in order on the
                                        // background thread; processGamePack starts only after
                                        // downloadGame has returned.
                                        Conn.downloadGame(game.getZipFile(), game.getId());
                                        GameUtil.getInstance().processGamePack(gameId, mLang);
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        sd.dismiss();
                                        // The update flag is cleared both on the object and in the
                                        // database.
                                        game.setHasUpdate(false);
                                        GameDAO.getInstance(MyContentViewActivity.this).setUpdate(gameId, false);
                                        // processedGame must be found here. Its levels and items
                                        // are the ones produced by processGamePack.
                                        Game processedGame = GameDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(gameId, mLang);
                                        // The level is read again after processing, and the
                                        // callback stores it in the shared array that the launch
                                        // code below reads, and as the selected level.
                                        levelId[0] = processedGame.getLevels() != null && !processedGame.getLevels().isEmpty() ? processedGame.getLevels().get(0).getId() : 0;
                                        MyApplicationContext.setSelectedGameLevel(levelId[0]);
                                        // From here the launch repeats the dispatch of the local
                                        // path, with MyContentViewActivity.this as the context.
                                        if (processedGame.getItems().size() == 1) {
                                            GameItem gameItem = processedGame.getItems().get(0);
                                            int taskId = 0;
                                            int gameType = 0;
                                            for (GameItem.TaskToLevel ttl : gameItem.getTaskToLevels()) {
                                                if (ttl.gameLevelId == levelId[0]) {
                                                    taskId = ttl.gameTaskId;
                                                    gameType = ttl.gameType;
                                                    break;
                                                }
                                            }
                                            if (taskId != 0) {
                                                if (gameType == 3) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, MemoryGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, REQUEST_GAME);
                                                } else if (gameType == 4) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, SliderGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, REQUEST_GAME);
                                                } else if (gameType == 2) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, QuizGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("quiz_type", gameType);
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, REQUEST_GAME);
                                                } else if (gameType == 1) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, QuizGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("quiz_type", gameType);
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, REQUEST_GAME);
                                                } else if (gameType == 12) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, YesNoQuizGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, REQUEST_GAME);
                                                } else if (gameType == 13) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, TypeQuizActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, REQUEST_GAME);
                                                } else if (gameType == 5) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, LetterShuffleGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, REQUEST_GAME);
                                                } else if (gameType == 9) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, ScratchGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, REQUEST_GAME);
                                                } else if (gameType == 11) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, OrderGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, REQUEST_GAME);
                                                } else if (gameType == 6) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, HangmanGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, REQUEST_GAME);
                                                } else if (gameType == 7) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, WordSearchGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, REQUEST_GAME);
                                                } else if (gameType == 15) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, CrossWordGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, REQUEST_GAME);
                                                }
                                            }
                                        } else {
                                            Intent myIntent = new Intent(MyContentViewActivity.this, GameStatesActivity.class);
                                            myIntent.putExtra("game_id", gameId);
                                            myIntent.putExtra("level_id", levelId[0]);
                                            myIntent.putExtra("lang", mLang);
                                            startActivityForResult(myIntent, REQUEST_GAME);
                                        }
                                    }
                                }).execute();
                            }

                            @Override
                            public void onNegativeButtonClicked() {

                            }
                        };
                        // The expected size is the zip size divided by 1,000,000 with one decimal:
                        // 2,500,000 gives "2.5". String.format uses the default locale, so the
                        // decimal mark may be a comma.
                        d.setQuestion(getString(R.string.msg_expected_size, String.format("%.1f", game.getZipFileSize() / 1000f / 1000f)));
                        d.show();
                    }
                }
            });
        }
    }

    /**
     * Starts a game at a chosen level. The level is stored as the selected game level first,
     * because onActivityResult and saveGame read it back when the game screen returns. Unlike
     * launchGame(int), a game that is not stored does nothing here and no download is offered.
     */
    @Override
    public void launchGame(int gameId, int levelId) {
        super.launchGame(gameId, levelId);
        MyApplicationContext.setSelectedGameLevel(levelId);
        Game game = GameDAO.getInstance(this).selectByIdAndLang(gameId, mLang);
        if (game != null) {
            if (game.getItems().size() == 1) {
                GameItem item = game.getItems().get(0);
                int gameTaskId = 0;
                int gameTaskTypeId = 0;
                // The first task entry for this level decides the screen; the type-to-screen
                // mapping is the same as in launchGame(int).
                for (GameItem.TaskToLevel taskToLevel : item.getTaskToLevels()) {
                    if (taskToLevel.gameLevelId == levelId) {
                        gameTaskId = taskToLevel.gameTaskId;
                        gameTaskTypeId = taskToLevel.gameType;
                        break;
                    }
                }
                if (gameTaskId != 0) {
                    if (gameTaskTypeId == 3) {
                        Intent intent = new Intent(this, MemoryGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);
                        // Every launch from this method, including GameStatesActivity, uses
                        // request code REQUEST_GAME, so a single result path handles them all.
                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameTaskTypeId == 4) {
                        Intent intent = new Intent(this, SliderGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameTaskTypeId == 2) {
                        Intent intent = new Intent(this, QuizGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("quiz_type", gameTaskTypeId);
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameTaskTypeId == 1) {
                        Intent intent = new Intent(this, QuizGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("quiz_type", gameTaskTypeId);
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameTaskTypeId == 12) {
                        Intent intent = new Intent(this, YesNoQuizGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameTaskTypeId == 13) {
                        Intent intent = new Intent(this, TypeQuizActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameTaskTypeId == 5) {
                        Intent intent = new Intent(this, LetterShuffleGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameTaskTypeId == 9) {
                        Intent intent = new Intent(this, ScratchGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameTaskTypeId == 11) {
                        Intent intent = new Intent(this, OrderGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameTaskTypeId == 6) {
                        Intent intent = new Intent(this, HangmanGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameTaskTypeId == 7) {
                        Intent intent = new Intent(this, WordSearchGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, REQUEST_GAME);
                    } else if (gameTaskTypeId == 15) {
                        Intent intent = new Intent(this, CrossWordGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, REQUEST_GAME);
                    }
                }
            } else {
                Intent intent = new Intent(this, GameStatesActivity.class);
                intent.putExtra("game_id", gameId);
                intent.putExtra("level_id", levelId);
                intent.putExtra("lang", mLang);
                startActivityForResult(intent, REQUEST_GAME);
            }
        }
    }

    /**
     * Splits on "#". String.split drops trailing empty pieces but keeps inner ones: "a##b#" gives
     * ["a", "", "b"], and "" gives [""].
     */
    private ArrayList<String> splitStr(String group) {
        String[] strs = group.split("#");
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < strs.length; i++) {
            list.add(strs[i]);
        }
        return list;
    }

    /**
     * Comma version of splitStr: "3,7" gives ["3", "7"]. A space after a comma stays in its piece,
     * so "3, 7" gives ["3", " 7"], which Integer.parseInt rejects in createWithNative.
     */
    private ArrayList<String> splitStrByComma(String group) {
        String[] strs = group.split(",");
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < strs.length; i++) {
            list.add(strs[i]);
        }
        return list;
    }

    @Override
    public void favouritesHandler() {
        // The stored favourite is changed first, then the page is told through JavaScript to
        // update its mark. A national value page marks the value.
        if (mNationalValueId != 0) {
            // The return value of toggleFavouriteValue picks the mark: true adds it, false removes
            // it.
            if (MyPreferences.toggleFavouriteValue(this, mNationalValueId)) javaScriptContentPageAddFav();
            else javaScriptContentPageRemoveFav();
        } else if (MyPreferences.isFavouritePage(this, mSightId)) {
            MyPreferences.removeFavourite(this, mSightId);
            javaScriptContentPageRemoveFav();
        } else {
            MyPreferences.addFavourite(this, mSightId);
            javaScriptContentPageAddFav();
        }
    }

    /**
     * Opens the game list page in a new activity with FLAG_ACTIVITY_NEW_TASK.
     */
    private void launchGames() {
        Intent intent = new Intent(this, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getGameListPage(mLang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The event search receives the ids of every event category and the language.
     */
    private void openEventSearchPage(int selId) {
        Intent intent = new Intent(this, EventSearchPage.class);
        intent.putExtra("categories", EventCategoryDAO.getInstance(this).selectAllIds());
        intent.putExtra("lang", mLang);
        startActivity(intent);
    }

    /**
     * The sight search receives only the subcategory ids parsed from the link in createWithNative.
     */
    private void openSightSearchPage(ArrayList<Integer> list) {
        Intent intent = new Intent(this, SightSearchPage.class);
        intent.putExtra("categories", list);
        intent.putExtra("lang", mLang);
        startActivity(intent);
    }

    private void openToursList() {
        Intent intent = new Intent(this, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getToursListPage(mLang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        startActivity(intent);
    }

    private void openNationalValuesSearchPage() {
        Intent intent = new Intent(this, NationalValueSearchPage.class);
        intent.putExtra("lang", mLang);
        startActivity(intent);
    }

    /**
     * Shows the file stored for this content, or downloads it first. The downloaded-files table is
     * created on demand before the path lookup. The download choice follows the connection: Wi-Fi
     * downloads at once, mobile data downloads only when mobile data use is allowed, and otherwise
     * NetCheckDialog3 offers the Wi-Fi settings or another try.
     */
    @Override
    public void saveOrShowFile(final String url) {
        if (!DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).checkIfTableExist()) {
            DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).createDownloadedFilesTable();
        }
        final String path = DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).selectImgPathByContentId(mContentId);
        if (Toolkit.isNullOrEmpty(path)) {
            // 0 = offline, 1 = wifi, 2 = mobile data
            int online = Conn.isOnline();
            if (online == 1) {
                new FileDownload(this, url, mContentId).execute();
            } else if (online == 2) {
                if(ApplicationContext.isUseMobileData()){
                    new FileDownload(this, url, mContentId).execute();
                }else{
                    new NetCheckDialog3(this){
                        @Override
                        public void onSettings() {
                            MyContentViewActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }

                        @Override
                        public void onAgain() {
                            // onAgain starts the download without checking the connection again.
                            new FileDownload(MyContentViewActivity.this, url, MyContentViewActivity.this.mContentId).execute();
                        }
                    }.show();
                }
            } else if (online == 0) {
                new NetCheckDialog3(this) {

                    @Override
                    public void onSettings() {
                        MyContentViewActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }

                    @Override
                    public void onAgain() {
                        new FileDownload(MyContentViewActivity.this, url, MyContentViewActivity.this.mContentId).execute();
                    }
                }.show();
            }
        } else {
            // A stored path skips the network completely.
            showFile(path);
        }
    }

    public void showFile(String path) {
        if (path.endsWith(".pdf") || path.endsWith(".PDF")) {
            if (checkPdfReader()) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + path), "application/pdf");
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + path), "image/*");
            startActivity(intent);
        }
    }

    /**
     * Reports whether any activity can view application/pdf. If none can, it shows a dialog whose
     * yes button opens the store page of a PDF reader, and returns false so showFile starts
     * nothing.
     */
    public boolean checkPdfReader() {
        //is any pdf reader installed
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setType("application/pdf");
        if (!isAvailable(ApplicationContext.getAppContext(), target)) {
            String yes = getResources().getString(R.string.btn_yes);
            String cancel = getResources().getString(R.string.btn_cancel);
            String msg = getResources().getString(R.string.msg_app_not_found);
            ML_BaseDialog dialog = new ML_BaseDialog(this, "PDF", yes, cancel) {

                @Override
                public void onSend() {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                    MyContentViewActivity.this.startActivity(intent);
                }

                @Override
                public void onNegativeButtonClicked() {
                    dismiss();
                }
            };
            dialog.setQuestion(msg);
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * Counts activities matching the intent with MATCH_DEFAULT_ONLY, so only those that accept the
     * default category count; a single match is enough.
     */
    public static boolean isAvailable(Context ctx, Intent intent) {
        final PackageManager mgr = ctx.getPackageManager();
        List<ResolveInfo> list = mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Applies an ordering choice from the page. Negative values are commands: -1 orders by
     * distance using the first cached distance ordering or a fresh location, and -2 opens the
     * distance dialog (and does nothing on the event list). fromOrder is set first, so the sight
     * loader reuses its current list on the refresh.
     */
    @Override
    public void createWithLinkOrderType(int contentOrderingId) {
        fromOrder = true;
        if (mContentId == MyApplicationContext.getEventListPageId(mLang)) {
            // On the event list page a -1 ordering reuses the first of the keys 9999,
            // ORDERING_TO_PLACE or ORDERING_TO_POSITION that already has an entry in
            // orderedEventListItems. Only when none has one does it fetch the location and then
            // order by 9999.
            if (contentOrderingId == -1) {
                if (orderedEventListItems.get(9999) != null) {
                    this.contentOrderingId = 9999;
                    refreshContent();
                } else if (orderedEventListItems.get(ORDERING_TO_PLACE) != null) {
                    this.contentOrderingId = ORDERING_TO_PLACE;
                    refreshContent();
                } else if (orderedEventListItems.get(ORDERING_TO_POSITION) != null) {
                    this.contentOrderingId = ORDERING_TO_POSITION;
                    refreshContent();
                } else {
                    // With permission, the location is fetched and the list reloads in the
                    // callback. Without it, the reload waits in locationRunnable for the
                    // permission result.
                    if (hasLocationPermission()) {
                        new MyMyLocation(this, new Runnable() {
                            @Override
                            public void run() {
                                MyContentViewActivity.this.contentOrderingId = 9999;
                                refreshContent();
                            }
                        }, null, null);
                    } else {
                        locationRunnable = new Runnable() {
                            @Override
                            public void run() {
                                MyContentViewActivity.this.contentOrderingId = 9999;
                                refreshContent();
                            }
                        };
                        requestLocationPermission();
                    }
                }
            } else if (contentOrderingId == -2) {
                // nothing to do on the event list
            } else if (contentOrderingId == -3) {
                this.contentOrderingId = contentOrderingId;
                refreshContent();
            } else {
                // On the event list, any other value is replaced by the event list default
                // ordering from getEsemenyekAlapRendezes.
                this.contentOrderingId = MyApplicationContext.getEsemenyekAlapRendezes(mLang);
                refreshContent();
            }
        } else {
            if (contentOrderingId == -1) {
                if (orderedListItems.get(9999) != null) {
                    this.contentOrderingId = 9999;
                    refreshContent();
                } else if (orderedListItems.get(ORDERING_TO_PLACE) != null) {
                    this.contentOrderingId = ORDERING_TO_PLACE;
                    refreshContent();
                } else if (orderedListItems.get(ORDERING_TO_POSITION) != null) {
                    this.contentOrderingId = ORDERING_TO_POSITION;
                    refreshContent();
                } else {
                    // 9999 is stored before the location fetch, so the reload in the callback
                    // already uses it. showOnListPage(mContentId) finds the same id and just calls
                    // refreshContent.
                    this.contentOrderingId = 9999;
                    if (hasLocationPermission()) {
                        new MyMyLocation(this, new Runnable() {
                            @Override
                            public void run() {
                                showOnListPage(mContentId);
                            }
                        }, null, null);
                    } else {
                        locationRunnable = new Runnable() {
                            @Override
                            public void run() {
                                showOnListPage(mContentId);
                            }
                        };
                        requestLocationPermission();
                    }
                }
            } else if (contentOrderingId == -2) {
                //távolság szerint
                contentPageDistanceDialog();
            } else {
                this.contentOrderingId = contentOrderingId;
                refreshContent();
            }
        }
    }

	//	1. A távolság dialógus megjelenítése
	public void contentPageDistanceDialog()
	{
		//	Default érték
		selectedDistance = 10;

		// Builds the distance dialog: five category group checkboxes, all ticked, and a three-step
		// seek bar for 10, 20 or 30 km. OK works out the page's location, gathers the sight
		// category ids of the ticked groups and opens the sight list page ordered by
		// ORDERING_TO_PLACE within the chosen distance.
		final Dialog dialog = new Dialog(MyContentViewActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.ml_dialog_contentpage_map);

		//	CheckBoxok beállítása
		final MyCheckBox chbLatnivalok = (MyCheckBox)dialog.findViewById(R.id.cb_latnivalok);
		chbLatnivalok.setChecked(true);
		chbLatnivalok.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
		
		final MyCheckBox chbEsemenyek = (MyCheckBox)dialog.findViewById(R.id.cb_esemenyek);
		chbEsemenyek.setChecked(true);
		chbEsemenyek.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
		
		final MyCheckBox chbSzorakozas = (MyCheckBox)dialog.findViewById(R.id.cb_szorakozas);
		chbSzorakozas.setChecked(true);
		chbSzorakozas.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
				
		final MyCheckBox chbSzallashelyek = (MyCheckBox)dialog.findViewById(R.id.cb_szallasok);
		chbSzallashelyek.setChecked(true);
		chbSzallashelyek.setDrawable(R.drawable.cb_checked,R.drawable.cb_unchecked);
		
		final MyCheckBox chbVendeglatohelyek = (MyCheckBox)dialog.findViewById(R.id.cb_vendeglatohelyek);
		chbVendeglatohelyek.setChecked(true);
		chbVendeglatohelyek.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);

		//	Fülek kezelése
		final TextView tv10p = (TextView)dialog.findViewById(R.id.tv10p);
		final TextView tv20p = (TextView)dialog.findViewById(R.id.tv20p);
		final TextView tv30p = (TextView)dialog.findViewById(R.id.tv30p);
		final ArrayList<TextView> tvList = new ArrayList<TextView>();
		tvList.add(tv10p);
		tvList.add(tv20p);
		tvList.add(tv30p);

		final SeekBar seekBar = (SeekBar)dialog.findViewById(R.id.seekBar_2);
		// A max of 2 gives three positions, 0 to 2, matching the three labels; progress 0 matches
		// the default distance of 10.
		seekBar.setMax(2);
		seekBar.setProgress(0);
		(tvList.get(0)).setTextColor(getResources().getColor(R.color.claret_header));
		// The distance is taken only when the user lets go of the bar: progress 0, 1 and 2 give
		// 10, 20 and 30. The label colours follow every progress change.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				switch (seekBar.getProgress())
				{
				case 0:
					selectedDistance = 10;
					break;
				case 1:
					selectedDistance = 20;
					break;
				case 2:
					selectedDistance = 30;
					break;
				default:
					break;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				(tvList.get(progress)).setTextColor(getResources().getColor(R.color.claret_header));
				// Every label except the one at the current progress goes back to the normal
				// dialog text colour.
				for (int i = 0; i < 3; i++)
				{
					if (i != progress)
					{
						tvList.get(i).setTextColor(getResources().getColor(R.color.dialog_text));
					}
				}
			}
		});
		for (int i = 0; i < tvList.size(); i++)
		{
			// Each label gets its own index in a final local, because the anonymous listener can
			// capture a final variable but not the loop counter.
			final int index = i;
			(tvList.get(i)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tapping a label moves the seek bar, which recolours the labels through
					// onProgressChanged, and selects the label's distance (10, 20 or 30).
					seekBar.setProgress(index);
					selectedDistance = (index + 1) * 10;
				}
			});
		}

		//	"Ennyit?" gomb megnyomása
		final Button btnOK = (Button)dialog.findViewById(R.id.btnOk);
		//	Mégsem gomb megnyomása
		final Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A fresh Location starts at latitude and longitude 0, and that stays the result
				// when the sight or event cannot be found.
				contentPageLocation = new Location("");
					
				//	Sight
				if (mContent.getType() == 27)
				{
					// Sight pages take the position of mSightId.
					Sight sight = SightDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(mSightId, mLang);
					if (sight != null)
					{
						GpsCoordinates gpsCoordinates = new GpsCoordinates();
						gpsCoordinates.setTitle(sight.getName());
						gpsCoordinates.setDescription(sight.getShortDescription());
						gpsCoordinates.setGpsLat(sight.getLatitude());
						gpsCoordinates.setGpsLng(sight.getLongitude());
						gpsCoordinates.setLang(mLang);
						
						contentPageLocation.setLatitude(gpsCoordinates.getGpsLat());
						contentPageLocation.setLongitude(gpsCoordinates.getGpsLng());
					}
				}
				//	Event
				else if (mContent.getType() == 10)
				{
					// Event pages take the position of the event of eventInstanceId.
					Event event = EventDAO.getInstance(getActivity()).selectByEventInstanceIdAndLang(eventInstanceId, mLang);
					if (event != null)
					{
						GpsCoordinates gpsCoordinates = new GpsCoordinates();
						gpsCoordinates.setTitle(event.getTitle());
						gpsCoordinates.setDescription(event.getDescription());
						gpsCoordinates.setGpsLat(event.getLatitude());
						gpsCoordinates.setGpsLng(event.getLongitude());
						gpsCoordinates.setLang(mLang);
						
						contentPageLocation.setLatitude(gpsCoordinates.getGpsLat());
						contentPageLocation.setLongitude(gpsCoordinates.getGpsLng());
					}
				}
				else
				{
					// Other pages use the coordinates stored for their own content id.
					GpsCoordinates gpsCoordinates = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentId(mContentId, mLang);
					contentPageLocation.setLatitude(gpsCoordinates.getGpsLat());
					contentPageLocation.setLongitude(gpsCoordinates.getGpsLng());
				}
				
				//	A kijelölt csoportok alapján lekérdezzük a kategóriákat
				//	és beállítjuk a selectedCategoryIds nevű kategoria id-kat tartalmazó listát
				ArrayList<SightCategory> sightCategoryList = new ArrayList<SightCategory>();
				if (chbEsemenyek.isChecked() == true)
				{
				}
				if (chbLatnivalok.isChecked() == true)
				{
					// Each ticked sight group adds all sight categories of that group in mLang.
					// Their ids become selectedCategoryIds for the next page.
					sightCategoryList.addAll(SightCategoryDAO.getInstance(MyContentViewActivity.this).selectAllByGroup(mLang, CategoryGroup.CG_Latnivalok));
				}
				if (chbSzallashelyek.isChecked() == true)
				{
					sightCategoryList.addAll(SightCategoryDAO.getInstance(MyContentViewActivity.this).selectAllByGroup(mLang, CategoryGroup.CG_Szallashelyek));
				}
				if (chbSzorakozas.isChecked() == true)
				{
					sightCategoryList.addAll(SightCategoryDAO.getInstance(MyContentViewActivity.this).selectAllByGroup(mLang, CategoryGroup.CG_Szabadido));
				}
				if (chbVendeglatohelyek.isChecked() == true)
				{
					sightCategoryList.addAll(SightCategoryDAO.getInstance(MyContentViewActivity.this).selectAllByGroup(mLang, CategoryGroup.CG_Vendeglatohelyek));
				}
					
				selectedCategoryIds = new ArrayList<Integer>();
				for (SightCategory sc : sightCategoryList)
				{
					selectedCategoryIds.add(sc.getId());
				}
			
				// The location travels as the "lat" and "lng" extras, together with the distance
				// and ORDERING_TO_PLACE, for the next page's distance handling.
				Intent nextActivity = new Intent(MyContentViewActivity.this, ApplicationContext.getContentViewActivityClass());
				nextActivity.putExtra("selected_category_ids", selectedCategoryIds);
				nextActivity.putExtra("ContentID", MyApplicationContext.getSightListPage(mLang));
				nextActivity.putExtra("PageType", Enums.PageType.ptContent);
				nextActivity.putExtra("qrcode_navigated", false);
				nextActivity.putExtra("lat", contentPageLocation.getLatitude());
				nextActivity.putExtra("lng", contentPageLocation.getLongitude());
				nextActivity.putExtra("content_ordering_id", ORDERING_TO_PLACE);
				nextActivity.putExtra("selected_distance", selectedDistance);
				
				startActivity(nextActivity);
				dialog.dismiss();
			}
		});

		// The dialog fills the screen width and wraps its height.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
	
	/****************************************************************************************************/
	/******************************************** [ PAGE'S ] ********************************************/
	/****************************************************************************************************/

	@Override
	public PageBase loadContentPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException
	{
		return new MyCPContent(mContentId, mLang);
	}

	@Override
	public PageBase loadSightPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException
	{
		return new CPSight(mSightId, mLang);
	}
	
	public PageBase loadNationalValuePage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException
	{
		return new CPNationalValue(mNationalValueId, mLang);
	}

	@Override
	public PageBase loadTourPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException
	{
		return new CPTour(mTourId, mLang);
	}
	
	public PageBase loadGamePage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException
	{
		GameDAO.getInstance(this).selectByIdAndLang(mGameId, mLang);
		return new CPGame(mGameId, mLang);
	}
	/**
	 * The tour item page is built from both the page's content id and mTourItemId.
	 */
	public PageBase loadTourItemPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException
	{
		return new CPTourItem(mContentId, mLang, mTourItemId);
	}
	
	/**
	 * Chooses mPage for this screen. Content id 0 means no page was asked for; the default
	 * project's start page is then used with a project list page. Otherwise the fixed page ids
	 * (sight, tour, game, lists, event page) are checked first, then the content type, and last a
	 * town list or the page factory.
	 */
	@Override
	protected void loadContentData() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException
	{
		Log.d(TAG, "loadContentData " + mContentId);
		
		PageFactory pageFactory = ApplicationContext.getPageFactory();

		if (mContentId == 0)
		{
			// The default project's start page becomes mContentId. Without a project it stays 0,
			// and mContent is not loaded.
			int id = ProjectDAO.getInstance(this).getDefaultProject();
			Project project = ProjectDAO.getInstance(this).selectByPriKey(id, mLang);
			if (project != null)
			{
				mContentId = project.getStart_page();
			}
			if (mContentId > 0)
			{
				mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
			}
			mPage = pageFactory.createPage(Enums.PageType.ptProjectList, mContentId, mLang);
		}
		else
		{
			if (mContentId > 0)
			{
				mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
				mProject = ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);
				if(mProject != null && mProject.getLang() != mLang)
					mLang = mProject.getLang();
			}
			if (mContent.getType() == 2 || mContent.getType() == 22)
			{
				// For list types 2 and 22, the next-page ids of the list are loaded once per
				// content id and kept in ApplicationContext.parentNextPages.
				// checkIfListItemsHasGpsCoordinates is overridden in this class to return true.
				listItemsHasGpsCoordinates = checkIfListItemsHasGpsCoordinates(mContentId, mLang);
				if (ApplicationContext.parentNextPages.get(mContentId, null) == null) {//ha még nem töltöttem be a hozzátartozó listát
					ArrayList <Integer> parentNextPageIDs = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectNextPageIdsByContentId(mContentId, mLang);
					ApplicationContext.parentNextPages.append(mContentId, parentNextPageIDs);

				}

			}
			
			// The fixed page ids are tested in this order and the first match wins, so a fixed
			// page id takes priority over its content type.
			if (mContent.getId() == MyApplicationContext.getSightPage(mLang))
			{
				// látnivaló oldal
				mPage = loadSightPage();
			}
			else if (mContent.getId() == MyApplicationContext.getTourPage(mLang))
			{
				//	Tour oldal
				mPage = loadTourPage();
			}
			else if (mContent.getId() == MyApplicationContext.getGamePage(mLang))
			{
				//	Game oldal
				mPage = loadGamePage();
			}
			else if (mContent.getId() == MyApplicationContext.getSightListPage(mLang))
			{
				// látniválók listája oldal
				mPage = loadSightListPage();
			}
			else if (mContent.getId() == MyApplicationContext.getNationalValueListPage(mLang))
			{
				//	Nemzeti értékek listája
				mPage = loadNationalValueListPage();
			}
			else if (mContent.getId() == MyApplicationContext.getToursListPage(mLang))
			{
				//	Túrák listája
				mPage = loadTourListPage();
			}
			else if (mContent.getId() == MyApplicationContext.getGameListPage(mLang))
			{
				//	Játékok listája
				mPage = loadGameListPage();
			}
			else if (mContent.getId() == MyApplicationContext.getNationalValuePage(mLang))
			{
				//	Egy nemzeti érték lap
				mPage = loadNationalValuePage();
			}
			else if (mContent.getId() == MyApplicationContext.getTourItemsListPage(mLang))
			{
				//	Túra pihenőhelyek listája
				mPage = loadTourItemsListPage();
			}
			else if (mContent.getId() == MyApplicationContext.getTourItemPage(mLang))
			{
				//	Egy túra pihenőhely oldal
				mPage = loadTourItemPage();
			}
			else if (mContent.getId() == MyApplicationContext.getEventPageId(mLang))
			{
				// On the event page itself, the page id passed along is mContentId.
				mPage = new CPNativeEvent(eventInstanceId, mContentId, mLang);
			}
			else if (mContent.getType() == 10)
			{
				// If there is no project or it has no event page (0), the current content is used
				// as the event page.
				int pageId = mProject != null ? mProject.getEvent_page() : 0;
				if(pageId == 0)
					pageId = mContentId;
				mPage = new CPNativeEvent(eventInstanceId, pageId, mLang);
			}
			else if (mContent.getType() == 11) // naptár
			{
				// eventListType picks the page. -1 is the calendar (the project's calendar page,
				// or the current content without a project); 0 and 7 are the native event list; 2
				// is one day's events. 1, 3 and 6 are CPEventList on the project's event list page
				// (3 also with mContentId, 6 with eventDay), and 4 is a single event. Any other
				// value gets a plain content page.
				if(eventListType == -1)
					mPage = new CPCalendar(mProject != null ? mProject.getCalendar_page() : mContentId, mLang, eventDay);
				else if(eventListType == 0)
					mPage = loadEventListPage();
				else if(eventListType == 2)
					mPage = loadDayEventPage();
				else if(eventListType == 1)
					mPage = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType);
				else if(eventListType == 3)
					mPage = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType, mContentId);
				else if(eventListType == 4) {
					int pageId = mProject != null ? mProject.getEvent_page() : 0;
					if(pageId == 0)
						pageId = mContentId;
					mPage = new CPEvent(eventInstanceId, pageId, mLang);
				}
				else if(eventListType ==  6)
					mPage = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType, eventDay);
				else if(eventListType ==  7)
					mPage = loadEventListPage();
				else
		    		mPage = PageFactory.getInstance().createPage(Enums.PageType.ptContent, mContentId, mLang);
			}
			else if (mContent.getType() == 24)
			{
				// Type 24 content gets no page object; walkPageHandler opens the GPX screen and
				// finishes this activity.
				walkPageHandler();
			}
			else if (mContent.getType() == 22)
			{
				// Types 22 and 2 both switch on mPageType: favourites and last seen pages are
				// sight lists, and anything else is the dynamic or ordinary list.
				if (mPageType == Enums.PageType.ptFavourite)
				{
					mPage = loadFavouritePage();
				}
				else if (mPageType == Enums.PageType.ptLastSeen)
				{
					mPage = loadLastSeenPage();
				}
				else
				{
					mPage = loadDynamicListPage();
				}
			}
			else if (mContent.getType() == 2)
			{
				if (mPageType == Enums.PageType.ptFavourite)
				{
					mPage = loadFavouritePage();
				}
				else if (mPageType == Enums.PageType.ptLastSeen)
				{
					mPage = loadLastSeenPage();
				}
				else
				{
					mPage = loadListPage();
				}
			}
			else
			{
				// A "town_name" page param turns the page into a town list, and its value is
				// passed as the town id.
				PageParam pageParam = PageParamDAO.getInstance(this).selectByKey(mContentId, "town_name");
				if (pageParam != null)
				{
					// lista a településekkel
					String townId = pageParam.getValue();
					mPage = new CPTownList(mContentId, townId, mLang);
				}
				else
				{
					mPage = pageFactory.createPage(mPageType, mContentId, mLang);
				}
			}
		}
	}
		
	/**
	 * Builds the favourites page in the current ordering.
	 */
	@Override
	public PageBase loadFavouritePage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException
	{
		Log.d(TAG, "loadFavouritePage");
		
		// Favourites are shown as a sight list built from the saved sight ids; the favourite national values follow.
		ArrayList<Integer> sightIds = MyPreferences.getFavouritePages(this);
		CPSightList page = new CPSightList(mContentId, mLang, sightIds, contentOrderingId);
		// The national value items are rendered with ordering 0, and their markup is put in front
		// of the sight page's existing content end.
		page.getContent().setContent_end(new CPNationalValueList(mContentId, mLang, MyPreferences.getFavouriteValues(this), 0).items() + page.getContent().getContent_end());
		return page;
	}
	
	/**
	 * The last seen page lists the saved page ids as sights, in the current ordering.
	 */
	public PageBase loadLastSeenPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException
	{
		Log.d(TAG, "loadLastSeenPage");
		
		ArrayList<Integer> sightIds = MyPreferences.getSavedPages(this);
		return new CPSightList(mContentId, mLang, sightIds, contentOrderingId);
	}

    /**
     * Builds the sight list page. A list cached for the current ordering is reused as it is.
     * Otherwise the ids are queried by categories, search word and city, filtered by distance when
     * a distance is set, sorted by distance, name or city, cut to LIMIT and cached. The cache key
     * is the ordering, which may have been replaced by the default just before.
     */
    @Override
    public PageBase loadSightListPage() {
        if (orderedSightListItems.get(contentOrderingId) != null) {
            finalSightList = orderedSightListItems.get(contentOrderingId);
        } else {
            if (!fromOrder) {
                // With fromOrder set, the previous finalSightList is reused instead of running a
                // new query.
                finalSightList = SightDAO.getInstance(this).selectSightsBySearchWordAndCity(selectedCategoryIds, mLang, searchWord, eventCityName);
            }
            // selectedDistance is in kilometres and is compared with metres: a value of 20 drops
            // every sight more than 20,000 m away.
            if (this.selectedDistance > 0) {
                // ORDERING_TO_PLACE measures from the named event city. If there is no such city, it
                // measures from the selected sight, and failing that from contentPageLocation when
                // an event is selected. If none of these apply, the list stays unfiltered.
                if (this.contentOrderingId == ORDERING_TO_PLACE) {
                    EventCity city = EventCityDAO.getInstance(this).selectByName(this.eventCityName);
                    if (city != null) {
                        Location cityLoc = new Location("");
                        cityLoc.setLatitude(city.getLatitude());
                        cityLoc.setLongitude(city.getLongitude());

                        // Removals are collected first and applied with removeAll after the loop,
                        // because removing inside a for-each over the same list would throw
                        // ConcurrentModificationException.
                        ArrayList<Integer> removeList = new ArrayList<>();
                        for (Integer sightId : finalSightList) {
                            Sight sight = SightDAO.getInstance(this).selectByIdAndLang(sightId, mLang);

                            Location sightLoc = new Location("");
                            sightLoc.setLatitude(sight.getLatitude());
                            sightLoc.setLongitude(sight.getLongitude());
                            // For example, with selectedDistance 10, a sight 12,400 m from the
                            // city is dropped and one 9,800 m away stays.
                            if (cityLoc.distanceTo(sightLoc) > selectedDistance * 1000) {
                                removeList.add(sight.getId());
                            }
                        }
                        finalSightList.removeAll(removeList);
                    } else {
                        // Without a known city, the centre is the sight stored as selected in
                        // MyApplicationContext.
                        if (MyApplicationContext.getSelectedSight() != null) {
                            Location sightLoc = new Location("");
                            sightLoc.setLatitude(MyApplicationContext.getSelectedSight().getLatitude());
                            sightLoc.setLongitude(MyApplicationContext.getSelectedSight().getLongitude());

                            ArrayList<Integer> removeList = new ArrayList<>();
                            for (Integer sightId : finalSightList) {
                                Sight sight = SightDAO.getInstance(this).selectByIdAndLang(sightId, mLang);

                                Location thisSightLoc = new Location("");
                                thisSightLoc.setLatitude(sight.getLatitude());
                                thisSightLoc.setLongitude(sight.getLongitude());
                                if (sightLoc.distanceTo(thisSightLoc) > selectedDistance * 1000) {
                                    removeList.add(sight.getId());
                                }
                            }
                            finalSightList.removeAll(removeList);
                        } else {
                            if (MyApplicationContext.getSelectedEvent() != null) {
                                ArrayList<Integer> removeList = new ArrayList<>();
                                for (Integer sightId : finalSightList) {
                                    Sight sight = SightDAO.getInstance(this).selectByIdAndLang(sightId, mLang);

                                    Location thisSightLoc = new Location("");
                                    thisSightLoc.setLatitude(sight.getLatitude());
                                    thisSightLoc.setLongitude(sight.getLongitude());
                                    if (contentPageLocation.distanceTo(thisSightLoc) > selectedDistance * 1000) {
                                        removeList.add(sight.getId());
                                    }
                                }
                                finalSightList.removeAll(removeList);
                            }
                        }
                    }
                } else {
                    // Any other ordering measures from the device location in
                    // MyMyLocation.myLocation, unless fromOrder is set.
                    Location myLocation = MyMyLocation.myLocation;
                    if (!fromOrder) {
                        if (myLocation != null) {
                            ArrayList<Integer> removeList = new ArrayList<>();
                            for (Integer sightId : finalSightList) {
                                Sight sight = SightDAO.getInstance(this).selectByIdAndLang(sightId, mLang);

                                Location thisSightLoc = new Location("");
                                thisSightLoc.setLatitude(sight.getLatitude());
                                thisSightLoc.setLongitude(sight.getLongitude());
                                if (myLocation.distanceTo(thisSightLoc) > selectedDistance * 1000) {
                                    removeList.add(sight.getId());
                                }
                            }
                            finalSightList.removeAll(removeList);
                        } else {
                            // The toast is posted with runOnUiThread, so it shows on the UI thread
                            // whichever thread runs the loader.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MyContentViewActivity.this, getString(R.string.location_fail), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }

            // 0 means no ordering chosen. The app's default ordering then replaces it, and the
            // result is cached under that replacement.
            if (contentOrderingId == 0) {
                contentOrderingId = MyApplicationContext.getDefaultOrdering(mLang);
            }

            // Both ids sort by distance from MyMyLocation.myLocation. Without a location the list
            // keeps the query's order.
            if ((contentOrderingId == 9999 || contentOrderingId == ORDERING_TO_POSITION) && MyMyLocation.myLocation != null) {

                // The ids go into a HashMap keyed by sight id, so a duplicate id appears only once
                // after sorting. Ties keep the map's iteration order rather than the query's.
                HashMap<Integer, Sight> idMap = new HashMap<Integer, Sight>();
                for (int i = 0; i < finalSightList.size(); i++) {
                    int id = finalSightList.get(i);
                    Sight sight = SightDAO.getInstance(this).selectByIdAndLang(id, mLang);
                    idMap.put(sight.getId(), sight);
                }

                List<Map.Entry<Integer, Sight>> list = new LinkedList<Map.Entry<Integer, Sight>>(idMap.entrySet());
                Collections.sort(list, new Comparator<Map.Entry<Integer, Sight>>() {
                    @Override
                    public int compare(final Map.Entry<Integer, Sight> object1,
                                       final Map.Entry<Integer, Sight> object2) {
                        Location location1 = new Location("");
                        Location location2 = new Location("");

                        location1.setLatitude(object1.getValue().getLatitude());
                        location1.setLongitude(object1.getValue().getLongitude());
                        location2.setLatitude(object2.getValue().getLatitude());
                        location2.setLongitude(object2.getValue().getLongitude());

                        final float v1 = MyMyLocation.myLocation.distanceTo(location1);
                        final float v2 = MyMyLocation.myLocation.distanceTo(location2);

                        // Nearer sights come first: distances of 1,200 m and 300 m sort as 300,
                        // then 1,200.
                        if (v1 > v2) {
                            return +1;
                        } else if (v1 < v2) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }

                });

                // The list is rebuilt in place from the sorted keys, so the same ArrayList object
                // holds the new order.
                finalSightList.clear();

                for (Map.Entry<Integer, Sight> entry : list) {
                    finalSightList.add(entry.getKey());
                }

            } else if (contentOrderingId == -3) {
                // -3 orders by name, ignoring case.
                HashMap<Integer, Sight> idMap = new HashMap<Integer, Sight>();
                for (int i = 0; i < finalSightList.size(); i++) {
                    int id = finalSightList.get(i);
                    Sight sight = SightDAO.getInstance(this).selectByIdAndLang(id, mLang);
                    idMap.put(id, sight);
                }
                List<Map.Entry<Integer, Sight>> list = new LinkedList<Map.Entry<Integer, Sight>>(idMap.entrySet());
                Collections.sort(list, new Comparator<Map.Entry<Integer, Sight>>() {
                    @Override
                    public int compare(final Map.Entry<Integer, Sight> object1,
                                       final Map.Entry<Integer, Sight> object2) {
                        Sight s1 = object1.getValue();
                        Sight s2 = object2.getValue();

                        return s1.getName().compareToIgnoreCase(s2.getName());
                    }

                });

                finalSightList.clear();

                for (Map.Entry<Integer, Sight> entry : list) {
                    finalSightList.add(entry.getKey());
                }

            } else if (contentOrderingId == -8) {
                // -8 orders by city name, ignoring case.
                HashMap<Integer, Sight> idMap = new HashMap<Integer, Sight>();
                for (int i = 0; i < finalSightList.size(); i++) {
                    int id = finalSightList.get(i);
                    Sight sight = SightDAO.getInstance(this).selectByIdAndLang(id, mLang);
                    idMap.put(id, sight);
                }
                List<Map.Entry<Integer, Sight>> list = new LinkedList<Map.Entry<Integer, Sight>>(idMap.entrySet());
                Collections.sort(list, new Comparator<Map.Entry<Integer, Sight>>() {
                    @Override
                    public int compare(final Map.Entry<Integer, Sight> object1,
                                       final Map.Entry<Integer, Sight> object2) {
                        Sight s1 = object1.getValue();
                        Sight s2 = object2.getValue();

                        return s1.getCity().compareToIgnoreCase(s2.getCity());
                    }

                });

                finalSightList.clear();

                for (Map.Entry<Integer, Sight> entry : list) {
                    finalSightList.add(entry.getKey());
                }
            }

            if (finalSightList != null && !finalSightList.isEmpty()) {
                // A list longer than LIMIT keeps its first 100 entries in sorted order; under a
                // distance ordering, 250 sights become the 100 nearest. tooMuch then makes
                // myPostExecute show a warning.
                if (finalSightList.size() > LIMIT) {
                    ArrayList<Integer> newList = new ArrayList<>();
                    for (int i = 0; i < LIMIT; i++) {
                        newList.add(finalSightList.get(i));
                    }
                    finalSightList = newList;
                    tooMuch = true;
                }
            }
            // Caching under the resolved ordering lets a later refresh with the same ordering skip
            // the query, the filters and the sort. categoryHandler clears this cache when the
            // categories change.
            orderedSightListItems.put(contentOrderingId, finalSightList);
        }
        CPSightList pageObj = new CPSightList(mContentId, mLang, finalSightList, contentOrderingId);

        // The page gets MyLocation.myLocation for the three distance orderings and null otherwise.
        if (contentOrderingId == ORDERING_TO_POSITION || contentOrderingId == ORDERING_TO_PLACE || contentOrderingId == 9999) {
            pageObj.setLocation(MyLocation.myLocation);
        } else {
            pageObj.setLocation(null);
        }

        // The script loads more items on scroll. Reaching the bottom calls LIST.collectItems(i),
        // and each insert(html) appends to the page's ul and increments i, which starts at 10. The
        // other list loaders set the same script.
        pageObj.setContentPart(Enums.PagePartName.ptnScript,
                new String("var i = 10; \n$(window).scroll(function(){\t\t\n" +
                        "LIST.debug(i);\n" +
                        "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" +
                        "\t\t\tLIST.collectItems(i);\n" +
                        "\t\t\tconsole.log('*** '+i);\n" +
                        "\t\t}});\n" +
                        "function insert(html){\t\n" +
                        "\t\t$('ul').append(html);\t\n" +
                        "\t\ti++; \n}\t\n"));

        // Clearing fromOrder here makes the next load query again, unless another ordering choice
        // sets it.
        fromOrder = false;
        return pageObj;
    }

    /**
     * Builds the national value list. It has no cache: each call queries by categories, search
     * word and store name, then sorts by name whatever the ordering is. An unset ordering 0 is
     * still replaced by the default, which the page receives.
     */
    public PageBase loadNationalValueListPage() {
        finalNationalValueList = NationalValueDAO.getInstance(this).selectBySearchWordAndCity(selectedCategoryIds, mLang, searchWord, nationalValueStoreName);

        if (contentOrderingId == 0) {
            contentOrderingId = MyApplicationContext.getDefaultOrdering(mLang);
        }

        // The HashMap keyed by id drops duplicate ids before sorting.
        HashMap<Integer, NationalValue> idMap = new HashMap<Integer, NationalValue>();
        for (int i = 0; i < finalNationalValueList.size(); i++) {
            int id = finalNationalValueList.get(i);
            NationalValue nationalValue = NationalValueDAO.getInstance(this).selectByIdAndLang(id, mLang);
            idMap.put(id, nationalValue);
        }

        List<Map.Entry<Integer, NationalValue>> list = new LinkedList<Map.Entry<Integer, NationalValue>>(idMap.entrySet());

        Collections.sort(list, new Comparator<Map.Entry<Integer, NationalValue>>() {
            @Override
            public int compare(final Map.Entry<Integer, NationalValue> object1,
                               final Map.Entry<Integer, NationalValue> object2) {

                NationalValue s1 = object1.getValue();
                NationalValue s2 = object2.getValue();

                // Names compare ignoring case, so "abc" and "ABC" tie.
                return s1.getName().compareToIgnoreCase(s2.getName());
            }

        });

        finalNationalValueList.clear();

        for (Map.Entry<Integer, NationalValue> entry : list) {
            finalNationalValueList.add(entry.getKey());
        }

        if (finalNationalValueList != null && !finalNationalValueList.isEmpty()) {
            // A longer list keeps its first 100 names in alphabetical order and sets tooMuch.
            if (finalNationalValueList.size() > LIMIT) {
                ArrayList<Integer> newList = new ArrayList<>();
                for (int i = 0; i < LIMIT; i++) {
                    newList.add(finalNationalValueList.get(i));
                }
                finalNationalValueList = newList;
                tooMuch = true;
            }
        }

        PageBase thisPage = new CPNationalValueList(mContentId, mLang, finalNationalValueList, contentOrderingId);

        thisPage.setContentPart(Enums.PagePartName.ptnScript,
                new String("var i = 10; \n$(window).scroll(function(){\t\t\n" +
                        "LIST.debug(i);\n" +
                        "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" +
                        "\t\t\tLIST.collectItems(i);\n" +
                        "\t\t\tconsole.log('*** '+i);\n" +
                        "\t\t}});\n" +
                        "function insert(html){\t\n" +
                        "\t\t$('ul').append(html);\t\n" +
                        "\t\ti++; \n}\t\n"));

        return thisPage;
    }

    /**
     * Builds the native event list from one of three sources. The "highlighted" extra lists every
     * instance of the highlighted events, and the "sibling" extra lists the ids passed in
     * "siblingIds"; these two are not filtered, sorted, cut or cached. Otherwise the list comes
     * from the date-range query and goes through the same distance filter, sort, cap and cache as
     * the sight list, keyed by ordering in orderedEventListItems.
     */
    public PageBase loadEventListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        Intent intent = getIntent();
        boolean sibling = intent.getBooleanExtra("sibling", false);
        CPNativeEventList thisPage;

        Boolean highlighted = getIntent().getBooleanExtra("highlighted", false);

        if (highlighted) {
            List<Event> eventList = EventDAO.getInstance(getContext()).selectHighlightedEvents(mLang);
            finalEventList = new ArrayList<>();
            for (Event event : eventList) {
                // Each highlighted event contributes all its instance ids in mLang, one event
                // after another.
                finalEventList.addAll(EventInstanceDAO.getInstance(this).selectIdsByEventID(event.getEventId(), mLang));
            }
            thisPage = new CPNativeEventList(mContentId, mLang, finalEventList, contentOrderingId);
        } else if (sibling) {
            ArrayList<Integer> siblingIds = getIntent().getIntegerArrayListExtra("siblingIds");
            finalEventList = new ArrayList<>();
            // The extra list is used as it is; a missing extra leaves finalEventList null.
            finalEventList = siblingIds;
            thisPage = new CPNativeEventList(mContentId, mLang, finalEventList, contentOrderingId);
        } else {
            // A missing start defaults to 0, so the range is open at that end too.
            long eventFrom = getIntent().getLongExtra("eventFrom", 0);
            // A missing end (the list opened from a menu) leaves the range open.
            long eventTo = getIntent().getLongExtra("eventTo", Long.MAX_VALUE / 2);
            // These three additions extend eventTo by 86,399,000 ms (23:59:59), so an end date
            // given as the start of a day covers that whole day.
            eventTo += 23 * 60 * 60 * 1000; // óra
            // Long.MAX_VALUE / 2 leaves room for these additions; Long.MAX_VALUE itself plus
            // 86,399,000 would wrap to a negative end.
            eventTo += 59 * 60 * 1000; // perc
            eventTo += 59 * 1000; //másodperc

            finalEventList = new ArrayList<>();
            // A list cached for this ordering skips the query, filter and sort. The date range is
            // not part of the key, so the cache holds lists for this activity's own range only.
            if (orderedEventListItems.get(contentOrderingId) != null) {
                finalEventList = orderedEventListItems.get(contentOrderingId);
            } else {
                finalEventList = NativeEventDAO.getInstance(this).selectEventsByParams(searchWord, eventCityName, eventFrom, eventTo, selectedCategoryIds, mLang);

                if (this.selectedDistance > 0) {
                    // Unlike sights, events under ORDERING_TO_PLACE with no matching city are not
                    // filtered at all.
                    if (this.contentOrderingId == ORDERING_TO_PLACE) {
                        // The centre is the EventCity row found by eventCityName.
                        EventCity city = EventCityDAO.getInstance(this).selectByName(this.eventCityName);
                        if (city != null) {
                            Location cityLoc = new Location("");
                            cityLoc.setLatitude(city.getLatitude());
                            cityLoc.setLongitude(city.getLongitude());

                            ArrayList<Integer> removeList = new ArrayList<>();
                            for (Integer eventInstanceId : finalEventList) {
                                EventInstance instance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
                                // Each instance is looked up to reach its event, whose event id is
                                // a string parsed with Integer.parseInt.
                                Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(instance.getEventId()), mLang);

                                Location eventLoc = new Location("");
                                eventLoc.setLatitude(event.getLatitude());
                                eventLoc.setLongitude(event.getLongitude());
                                if (cityLoc.distanceTo(eventLoc) > selectedDistance * 1000) {
                                    removeList.add(instance.getEventInstanceId());
                                }
                            }
                            finalEventList.removeAll(removeList);
                        }
                    } else {
                        // Other orderings measure from MyLocation.myLocation, without the
                        // fromOrder check that the sight list has.
                        Location myLocation = MyLocation.myLocation;
                        if (myLocation != null) {
                            ArrayList<Integer> removeList = new ArrayList<>();
                            for (Integer eventInstanceId : finalEventList) {
                                EventInstance instance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
                                Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(instance.getEventId()), mLang);

                                Location eventLoc = new Location("");
                                eventLoc.setLatitude(event.getLatitude());
                                eventLoc.setLongitude(event.getLongitude());
                                if (myLocation.distanceTo(eventLoc) > selectedDistance * 1000) {
                                    removeList.add(instance.getEventInstanceId());
                                }
                            }
                            finalEventList.removeAll(removeList);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MyContentViewActivity.this, getString(R.string.location_fail), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }

                // The instances are loaded once here, so the start-time sort can compare them
                // directly.
                List<EventInstance> eventInstances = new ArrayList<>();
                for (int i = 0; i < finalEventList.size(); i++) {
                    int id = finalEventList.get(i);
                    EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(id);
                    eventInstances.add(eventInstance);
                }

                // For events, only ordering 9999 sorts by distance, and only once
                // MyLocation.myLocation is set; without it the query's order stays.
                if (contentOrderingId == 9999 && MyLocation.myLocation != null) {

                    // The map is keyed by instance id, so instances of one event share their
                    // event's position and tie in the distance sort.
                    HashMap<Integer, Event> idMap = new HashMap<Integer, Event>();
                    for (int i = 0; i < eventInstances.size(); i++) {
                        EventInstance instance = eventInstances.get(i);
                        int instanceId = instance.getEventInstanceId();
                        Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(instance.getEventId()), mLang);
                        idMap.put(instanceId, event);
                    }

                    List<Map.Entry<Integer, Event>> list = new LinkedList<Map.Entry<Integer, Event>>(idMap.entrySet());
                    Collections.sort(list, new Comparator<Map.Entry<Integer, Event>>() {
                        @Override
                        public int compare(final Map.Entry<Integer, Event> object1,
                                           final Map.Entry<Integer, Event> object2) {
                            Location location1 = new Location("");
                            Location location2 = new Location("");

                            location1.setLatitude(object1.getValue().getLatitude());
                            location1.setLongitude(object1.getValue().getLongitude());
                            location2.setLatitude(object2.getValue().getLatitude());
                            location2.setLongitude(object2.getValue().getLongitude());

                            final float v1 = MyLocation.myLocation.distanceTo(location1);
                            final float v2 = MyLocation.myLocation.distanceTo(location2);

                            if (v1 > v2) {
                                return +1;
                            } else if (v1 < v2) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }

                    });

                    finalEventList.clear();

                    for (Map.Entry<Integer, Event> entry : list) {
                        finalEventList.add(entry.getKey());
                    }

                } else if (contentOrderingId == 3946) {
                    // Ordering 3946 sorts by instance start, earliest first. Equal starts keep
                    // their query order, because Collections.sort is stable.
                    Collections.sort(eventInstances, new Comparator<EventInstance>() {
                        @Override
                        public int compare(final EventInstance object1,
                                           final EventInstance object2) {
                            if (object1.getStart() > object2.getStart()) {
                                return +1;
                            } else if (object1.getStart() < object2.getStart()) {
                                return -1;
                            }
                            return 0;
                        }
                    });

                    finalEventList.clear();
                    for (int i = 0; i < eventInstances.size(); i++) {
                        finalEventList.add(eventInstances.get(i).getEventInstanceId());
                    }

                } else if (contentOrderingId == -3) {
                    // -3 orders by event title, ignoring case.
                    HashMap<Integer, Event> idMap = new HashMap<Integer, Event>();
                    for (int i = 0; i < eventInstances.size(); i++) {
                        EventInstance instance = eventInstances.get(i);
                        int instanceId = instance.getEventInstanceId();
                        Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(instance.getEventId()), mLang);
                        idMap.put(instanceId, event);
                    }

                    List<Map.Entry<Integer, Event>> list = new LinkedList<Map.Entry<Integer, Event>>(idMap.entrySet());

                    Collections.sort(list, new Comparator<Map.Entry<Integer, Event>>() {
                        @Override
                        public int compare(final Map.Entry<Integer, Event> object1,
                                           final Map.Entry<Integer, Event> object2) {

                            Event s1 = object1.getValue();
                            Event s2 = object2.getValue();

                            return s1.getTitle().compareToIgnoreCase(s2.getTitle());
                        }

                    });

                    finalEventList.clear();

                    for (Map.Entry<Integer, Event> entry : list) {
                        finalEventList.add(entry.getKey());
                    }
                }

                if (finalEventList != null && !finalEventList.isEmpty()) {
                    // More than LIMIT instances keep the first 100 in the chosen order and set
                    // tooMuch.
                    if (finalEventList.size() > LIMIT) {
                        ArrayList<Integer> newList = new ArrayList<>();
                        for (int i = 0; i < LIMIT; i++) {
                            newList.add(finalEventList.get(i));
                        }
                        finalEventList = newList;
                        tooMuch = true;
                    }
                }
                // The capped list is cached, so the -1 case of createWithLinkOrderType can find it
                // under 9999, ORDERING_TO_PLACE or ORDERING_TO_POSITION.
                orderedEventListItems.put(contentOrderingId, finalEventList);
            }
            // The page object uses the event list page id rather than mContentId, and it gets the
            // device location only for ordering 9999.
            thisPage = new CPNativeEventList(MyApplicationContext.getEventListPageId(mLang), mLang, finalEventList, contentOrderingId);
            if (contentOrderingId != 9999) {
                thisPage.setLocation(null);
            } else {
                thisPage.setLocation(MyLocation.myLocation);
            }
        }

        thisPage.setContentPart(Enums.PagePartName.ptnScript,
                new String("var i = 10; \n$(window).scroll(function(){\t\t\n" +
                        "LIST.debug(i);\n" +
                        "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" +
                        "\t\t\tLIST.collectItems(i);\n" +
                        "\t\t\tconsole.log('*** '+i);\n" +
                        "\t\t}});\n" +
                        "function insert(html){\t\n" +
                        "\t\t$('ul').append(html);\t\n" +
                        "\t\ti++; \n}\t\n"));

        return thisPage;
    }

    /**
     * Lists every tour id in mLang with no filter, sort or cap, under the same scroll script as
     * the other lists.
     */
    public PageBase loadTourListPage() {
        finalTourList = (ArrayList<Integer>) TourDAO.getInstance(this).selectAllIds(mLang);
        PageBase tourListPage = new CPTourList(mContentId, mLang, finalTourList, contentOrderingId);
        String scriptString = "var i = 10; \n" +
                "$(window).scroll(function(){\t\t\n" +
                "LIST.debug(i);\n" +
                "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" +
                "\t\t\tLIST.collectItems(i);\n" +
                "\t\t\tconsole.log('*** '+i);\n" +
                "\t\t}});\n" +
                "function insert(html){\t\n" +
                "\t\t$('ul').append(html);\t\n" +
                "\t\ti++; \n" +
                "}\t\n";
        tourListPage.setContentPart(Enums.PagePartName.ptnScript, new String(scriptString));
        return tourListPage;
    }

    /**
     * Lists every game id in mLang with no filter or cap.
     */
    public PageBase loadGameListPage() {
        finalGameList = (ArrayList<Integer>) GameDAO.getInstance(this).selectAllIds(mLang);
        PageBase gameListPage = new CPGameList(mContentId, mLang, finalGameList, contentOrderingId);
        String scriptString = "var i = 10; \n" +
                "$(window).scroll(function(){\t\t\n" +
                "LIST.debug(i);\n" +
                "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" +
                "\t\t\tLIST.collectItems(i);\n" +
                "\t\t\tconsole.log('*** '+i);\n" +
                "\t\t}});\n" +
                "function insert(html){\t\n" +
                "\t\t$('ul').append(html);\t\n" +
                "\t\ti++; \n" +
                "}\t\n";
        gameListPage.setContentPart(Enums.PagePartName.ptnScript, new String(scriptString));
        return gameListPage;
    }

    /**
     * Lists the items of mTourId with ordering 0.
     */
    public PageBase loadTourItemsListPage() {
        PageBase tourItemListPage = new CPTourItemList(mContentId, mLang, mTourId, 0);
        String scriptString = "var i = 10; \n" +
                "$(window).scroll(function(){\t\t\n" +
                "LIST.debug(i);\n" +
                "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" +
                "\t\t\tLIST.collectItems(i);\n" +
                "\t\t\tconsole.log('*** '+i);\n" +
                "\t\t}});\n" +
                "function insert(html){\t\n" +
                "\t\t$('ul').append(html);\t\n" +
                "\t\ti++; \n" +
                "}\t\n";
        tourItemListPage.setContentPart(Enums.PagePartName.ptnScript, new String(scriptString));
        return tourItemListPage;
    }

    /**
     * Ordinary list pages: the start page gets FirstPageCPList, the tours list page gets every
     * tour id with ordering 0, and any other page gets a MyCPList.
     */
    @Override
    public PageBase loadListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        if(mContentId==MyApplicationContext.getFirstPageId(mLang)){
            return new FirstPageCPList(mContentId, mLang);
        } else if (mContentId == MyApplicationContext.getToursListPage(mLang)) {
            return new CPTourList(mContentId, mLang, TourDAO.getInstance(this).selectAllIds(mLang), 0);
        }
        return new MyCPList(mContentId, mLang);
    }

    /**
     * Builds the dynamic list of child contents. A list cached for the ordering is reused.
     * Otherwise, in this order: the three distance orderings compute distances and keep the
     * nearest first, stored resultListItemIds are reordered, a city id queries by city, a search
     * word searches, and the fallback lists the page's children in the default ordering and
     * categories. The result is capped, its buttons get per-item ids, and it is cached.
     */
    @Override
    public PageBase loadDynamicListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        // finalList gets a new list on every call; a cache hit below swaps in the cached list
        // object.
        finalList = new ArrayList<Content>();

        if (orderedListItems.get(contentOrderingId) != null) {
            finalList = orderedListItems.get(contentOrderingId);
        } else {
            if (contentOrderingId == ORDERING_TO_POSITION || contentOrderingId == ORDERING_TO_PLACE || contentOrderingId == 9999) {
                // Distances are the TreeMap keys, so iterating the map yields content ids nearest
                // first.
                TreeMap<Float, Integer> idsByDistance = new TreeMap<Float, Integer>();
                ArrayList<Integer> idList = new ArrayList<Integer>();
                List<GpsCoordinates> gpsCoords = null;

                List<Integer> itemIds = null;
                //if text search is not null
                if (!Toolkit.isNullOrEmpty(searchWord)) {
                    // A search word narrows the starting ids; for ordering 9999 they are replaced
                    // below.
                    itemIds = MyContentDAO.getInstance(ApplicationContext.getAppContext()).selectListItemIdsBySearchWord(selectedCategoryIds, mLang, searchWord, mContentId, contentOrderingId);
                }
                // Ordering 9999 re-sorts by distance the items already cached under the page's
                // default ordering, or the page's children in that ordering when none are cached
                // yet. Those ids replace any search-word result.
                if (contentOrderingId == 9999) {
                    int defaultOrdering = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectDefaultOrdering(mContentId, mLang);
                    List<Content> listItems = orderedListItems.get(defaultOrdering);
                    if (listItems == null) {
                        listItems = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).getChildrenOrderedAndSelected(mContentId, mLang, defaultOrdering, selectedCategoryIds);
                    }
                    itemIds = new ArrayList<Integer>();
                    for (int i = 0; i < listItems.size(); i++) {
                        itemIds.add(listItems.get(i).getId());
                    }
                }

                // With no id list to start from, content is looked up around a location.
                // ORDERING_TO_PLACE uses the content page's location and ORDERING_TO_POSITION uses
                // the device location. Without a location the list stays empty.
                if (itemIds == null) {
                    Location myLocation = new Location("");//provider name is unnecessary
                    if (contentOrderingId == ORDERING_TO_PLACE) {
                        myLocation = contentPageLocation;
                    } else {
                        myLocation = MyMyLocation.myLocation;
                    }
                    if (myLocation == null) {
                        gpsCoords = new ArrayList<GpsCoordinates>();
                    } else {
                        // Without a starting id list, the DAO selects coordinates within
                        // selectedDistance of the location for the page, the language and the
                        // categories.
                        gpsCoords = MyGpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectWithDistance(mContentId, mLang, selectedCategoryIds, myLocation, selectedDistance);
                    }
                } else if (itemIds.size() >= 999) {
                    // query in chunks of 998 ids
                    gpsCoords = new ArrayList<GpsCoordinates>();
                    // With 2,000 ids, the loop queries [0, 998), [998, 1,996) and [1,996, 2,000),
                    // then stops once firstLim reaches 2,000.
                    int lastLim = 998;
                    int firstLim = 0;

                    while (firstLim < itemIds.size()) {
                        ArrayList<Integer> partList = new ArrayList<Integer>();
                        for (int i = firstLim; i < lastLim; i++) {
                            partList.add(itemIds.get(i));
                        }
                        List<GpsCoordinates> partListCoords = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(partList, mLang);
                        gpsCoords.addAll(partListCoords);
                        if (lastLim + 998 > itemIds.size()) {
                            firstLim = lastLim;
                            lastLim = itemIds.size();
                        } else {
                            firstLim = lastLim;
                            lastLim += 998;
                        }
                    }
                } else {
                    gpsCoords = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(itemIds, mLang);
                }
                // Without the location to measure from, the list stays empty here too.
                if ((contentOrderingId == ORDERING_TO_PLACE ? contentPageLocation : MyMyLocation.myLocation) == null) {
                    gpsCoords = new ArrayList<GpsCoordinates>();
                }
                for (int i = 0; i < gpsCoords.size(); i++) {
                    GpsCoordinates coord = gpsCoords.get(i);
                    if (coord != null) {
                        Location itemLocation = new Location("");
                        itemLocation.setLatitude(coord.getGpsLat());
                        itemLocation.setLongitude(coord.getGpsLng());
                        float myDistance;

                        // Orderings 9999 and ORDERING_TO_POSITION measure from the device location,
                        // and ORDERING_TO_PLACE measures from the content page's location.
                        if (contentOrderingId == 9999 || contentOrderingId == ORDERING_TO_POSITION) {
                            myDistance = MyMyLocation.myLocation.distanceTo(itemLocation);
                        } else {
                            myDistance = contentPageLocation.distanceTo(itemLocation);
                        }

                        // 9999 keeps every item; the other two keep items within selectedDistance
                        // km. With 10, an item at 9,999 m stays and one at 10,001 m is dropped.
                        if (contentOrderingId == 9999 || selectedDistance * 1000 >= myDistance) {
                            // keep equal distances apart as distinct keys
                            while (idsByDistance.get(myDistance) != null) {
                                myDistance += 1;
                            }
                            // Two items at 1,500 m are stored under 1,500 and 1,501, so neither
                            // overwrites the other; the shifted key is the distance later shown.
                            idsByDistance.put(myDistance, coord.getContentId());
                        }
                    }
                }
                // TreeMap values come in ascending key order, so idList is nearest first.
                for (Integer idVal : idsByDistance.values()) {
                    idList.add(idVal);
                }
                List<Content> realContentList = new ArrayList<Content>();
                // The content rows are fetched in the same 998-id chunks when there are 999 or
                // more ids.
                if (idList.size() >= 999) {

                    int lastLim = 998;
                    int firstLim = 0;

                    while (firstLim < idList.size()) {
                        ArrayList<Integer> partList = new ArrayList<Integer>();
                        for (int i = firstLim; i < lastLim; i++) {
                            partList.add(idList.get(i));
                        }
                        List<Content> partListContent = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectAllByPriKey(partList, mLang);
                        realContentList.addAll(partListContent);
                        if (lastLim + 998 > idList.size()) {
                            firstLim = lastLim;
                            lastLim = idList.size();
                        } else {
                            firstLim = lastLim;
                            lastLim += 998;
                        }
                    }
                } else {
                    realContentList = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectAllByPriKey(idList, mLang);
                }
                // Walking the distances in order and matching each content by id puts finalList
                // nearest first. An id with no content row is left out.
                for (Map.Entry<Float, Integer> entry : idsByDistance.entrySet()) {

                    Integer listId = entry.getValue();
                    Float distance = entry.getKey();
                    for (int j = 0; j < realContentList.size(); j++) {
                        Content content = realContentList.get(j);
                        if (listId == content.getId()) {
                            // Distance text: 1,534.2 m shows as "1.5 km", and 870.6 m as "870 m"
                            // because the int cast truncates; the km format follows the default
                            // locale. The @DISTANCE@ placeholder takes the text, and the class
                            // distance_hide is renamed distance.
                            int metres = (int) distance.floatValue();
                            String distanceText;
                            if ((distance.floatValue() / 1000) >= 1) {
                                distanceText = (String.format("%.1f", distance.floatValue() / 1000) + " km");
                            } else {
                                distanceText = metres + " m";
                            }
                            content.setContent_start(content.getContent_start().replace("@DISTANCE@", distanceText));
                            content.setContent_start(content.getContent_start().replace("distance_hide", "distance"));

                            finalList.add(content);

                            break;
                        }
                    }
                }

                // For ORDERING_TO_POSITION and ORDERING_TO_PLACE, the kept ids are stored in
                // resultListItemIds. A later non-distance ordering then reorders the same items
                // through getContentsOrderedAndSelected, and showOnListPage passes them on as
                // "result_ids".
                if (contentOrderingId == ORDERING_TO_POSITION || contentOrderingId == ORDERING_TO_PLACE) {
                    this.resultListItemIds = new ArrayList<Integer>();
                    for (int i = 0; i < finalList.size(); i++) {
                        resultListItemIds.add(finalList.get(i).getId());
                    }
                }

            } else if (resultListItemIds != null) {
                // Result ids kept from an earlier distance ordering are reordered by the chosen
                // ordering and categories.
                this.finalList = ContentDAO.getInstance(ApplicationContext.getAppContext()).getContentsOrderedAndSelected(mContentId, mLang, contentOrderingId, resultListItemIds, selectedCategoryIds);
            } else if (cityId != 0) {
                if (Toolkit.isNullOrEmpty(searchWord)) {
                    // City lists use the search word only when one is set.
                    this.finalList = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectListItemsByCity(cityId, mLang, mContentId, contentOrderingId, selectedCategoryIds);
                } else {
                    this.finalList = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectListItemsByCityAndSearchWord(cityId, mLang, mContentId, contentOrderingId, selectedCategoryIds, searchWord);
                }
            } else if (!Toolkit.isNullOrEmpty(searchWord)) {
                this.finalList = MyContentDAO.getInstance(ApplicationContext.getAppContext()).selectListItemsBySearchWord(selectedCategoryIds, mLang, searchWord, mContentId, contentOrderingId);
            } else {

                // The default ordering and categories are filled only on this path, and the
                // resulting ordering becomes the cache key.
                if (contentOrderingId == 0) {
                    contentOrderingId = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectDefaultOrdering(mContentId, mLang);
                }
                if (selectedCategoryIds == null) {
                    selectedCategoryIds = ContentDynamicItemsDAO.getInstance(ApplicationContext.getAppContext()).selectDefaultByContentId(mContentId);
                }

                // The plain case lists the page's children by ordering and categories.
                this.finalList = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).getChildrenOrderedAndSelected(mContentId, mLang, contentOrderingId, selectedCategoryIds);

            }
            if ((this.finalList != null) && !this.finalList.isEmpty()) {
                // More than LIMIT contents keep the first 100 and set tooMuch.
                if (this.finalList.size() > LIMIT) {
                    List<Content> tmpList = new ArrayList<Content>();
                    for (int i = 0; i < LIMIT; i++) {
                        tmpList.add(this.finalList.get(i));
                    }
                    this.finalList = (ArrayList<Content>) tmpList;
                    tooMuch = true;
                }
                for (int i = 0; i < this.finalList.size(); i++) {
                    Content item = this.finalList.get(i);
                    String contentStart = item.getContent_start();
                    if (contentStart != null) {
                        // Each item's buttons get ids: for item 42, class="kedvencek-gomb becomes
                        // id="42fav" class="kedvencek-gomb, and the rate button gets "42rate".
                        // These are the ids that javaScriptListPageAddFav and the other list
                        // helpers address.
                        contentStart = contentStart.replace("class=\"kedvencek-gomb", "id=\"" + item.getId() + "fav\" class=\"kedvencek-gomb");
                        contentStart = contentStart.replace("class=\"ertekeles-gomb", "id=\"" + item.getId() + "rate\" class=\"ertekeles-gomb");
                    }
                    item.setContent_start(contentStart);
                }
            }
            // The list is cached under the ordering as it stands now, which may be the default
            // chosen above.
            orderedListItems.put(contentOrderingId, finalList);
        }
        PageBase listPage = new MyCPDynamicList(mContentId, mLang, finalList, contentOrderingId);
        String scriptString = "var i = 10; \n" +
                "$(window).scroll(function(){\t\t\n" +
                "LIST.debug(i);\n" +
                "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" +
                "\t\t\tLIST.collectItems(i);\n" +
                "\t\t\tconsole.log('*** '+i);\n" +
                "\t\t}});\n" +
                "function insert(html){\t\n" +
                "\t\t$('ul').append(html);\t\n" +
                "\t\ti++; \n" +
                "}\t\n";
        listPage.setContentPart(Enums.PagePartName.ptnScript, new String(scriptString));
        return listPage;
    }

    /**
     * Opens the category map for the project and the category group. mProject must be set, since
     * its id is read when the runnable runs.
     */
    @Override
    public void createWithLeafletMap(final ArrayList<Integer> ids) {
        Runnable okHandler = new Runnable() {
            @Override
            public void run() {
                Intent myIntent = new Intent(MyContentViewActivity.this, MyLeafletMapActivity.class);
                myIntent.putExtra("proj", mProject.getId());
                myIntent.putExtra("lang", mLang);
                myIntent.putExtra("has_cats", true);
                myIntent.putExtra("cat_handler", true);
                myIntent.putExtra("group", categoryGroup);
                myIntent.putExtra("map_type", MyLeafletMapActivity.MapType.CATEGORIES);
                startActivity(myIntent);
            }
        };
        MyApplicationContext.doWithNetOnly(this, okHandler, "");
    }

    /**
     * Collects the ids to show. Type 1 content opens its own content page map instead. Type 2 and
     * 22 lists take every id of the list cached for the current ordering, and any other content
     * shows itself alone with "single" set. With no ids, nothing opens.
     */
    @Override
    public void showOnMapHandler(Content currentContent) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        final Intent myIntent = new Intent(MyContentViewActivity.this, MyLeafletMapActivity.class);
        if (currentContent.getType() == 1) {
            contentPageMapHandler();
        } else if (currentContent.getType() == 2 || currentContent.getType() == 22) {
            // This local reads the list cached for the current ordering, not the finalList field.
            ArrayList<Content> finalList = orderedListItems.get(contentOrderingId);
            if (finalList != null) {
                for (int i = 0; i < finalList.size(); i++) {
                    ids.add(finalList.get(i).getId());
                }
            }
        } else {
            ids.add(currentContent.getId());
            myIntent.putExtra("single", true);
        }
        if (ids != null && ids.size() > 0) {
            Log.d(TAG, "showOnMapHandler ids size: " + ids.size());
            myIntent.putExtra("ids", ids);
            myIntent.putExtra("proj", mProject.getId());
            myIntent.putExtra("lang", mLang);
            // MapType.LIST is the id-based map, while createWithLeafletMap opens
            // MapType.CATEGORIES with category handling.
            myIntent.putExtra("map_type", MyLeafletMapActivity.MapType.LIST);
            Runnable okHandler = new Runnable() {
                @Override
                public void run() {
                    startActivity(myIntent);
                }
            };
            MyApplicationContext.doWithNetOnly(this, okHandler, "");
        }
    }

    /**
     * Shows every content category with multiple choice and applies the choice on OK. With
     * ordering 9999, the caches are cleared and the list reloads after a fresh location fix.
     * Otherwise the page reloads only when the chosen set differs from oldSelectedCategoryIds,
     * which then takes a copy of the choice.
     */
    @Override
    public void categoryHandler() {
        ArrayList<ContentCategory> catComboList = ContentCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectCategoriesByGroups(mLang, null);
        // Every entry of this array starts as true; the adapter also receives selectedCategoryIds.
        boolean selectedItems[] = new boolean[catComboList.size()];
        for (int i = 0; i < catComboList.size(); i++) {
            selectedItems[i] = true;
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ml_dialog_listview);

        // Set dialog title
        TextView titleLbl = (TextView) dialog.findViewById(R.id.title_lbl);
        titleLbl.setText(getResources().getString(R.string.dialog_title_categories));

        ListView catListView = (ListView) dialog.findViewById(R.id.list_view);

        Hashtable<Integer, String> catsHash = new Hashtable<Integer, String>();
        ArrayList<Integer> catsIds = new ArrayList<Integer>();
        for (int i = 0; i < catComboList.size(); i++) {

            Integer catId = catComboList.get(i).getId();
            catsIds.add(catId);
            // Categories with an icon file get its path in catsHash; the others have no entry.
            String fPath = FileDAO.getInstance(ApplicationContext.getAppContext()).selectPathByContentCategoryId(catId, mLang);
            if (!Toolkit.isNullOrEmpty(fPath)) {
                catsHash.put(catId, fPath);
            }
        }
        final MyMultiChoiceAdapter myAdapter = new MyMultiChoiceAdapter(ApplicationContext.getAppContext(), catComboList, selectedItems, 0, selectedCategoryIds, catsHash);
        catListView.setAdapter(myAdapter);

        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
        okBtn.setText(R.string.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's selection replaces selectedCategoryIds before any reload, so the
                // loaders query with it.
                selectedCategoryIds = myAdapter.getSelectedCategories();
                if (contentOrderingId == 9999) {
                    // The lists cached per ordering were built for the old categories.
                    orderedListItems.clear();
                    orderedSightListItems.clear();
                    if (hasLocationPermission()) {
                        new MyMyLocation(MyContentViewActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                showOnListPage(mContentId);
                            }
                        }, null, null);
                    } else {
                        {
                            locationRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    showOnListPage(mContentId);
                                }
                            };
                            requestLocationPermission();
                        }

                    }
                } else {
                    // The two containsAll checks compare the sets ignoring order and repeats. Old
                    // [1, 2] and new [2, 1] count as equal and cause no reload, while new [1]
                    // reloads.
                    if (!oldSelectedCategoryIds.containsAll(selectedCategoryIds) || !selectedCategoryIds.containsAll(oldSelectedCategoryIds)) {
                        // The page type goes back to ptContent, so favourites or last seen mode
                        // gives way to the normal list.
                        mPageType = Enums.PageType.ptContent;
                        // The lists cached per ordering were built for the old categories.
                        orderedListItems.clear();
                        orderedSightListItems.clear();
                        refreshContent();
                    }
                    oldSelectedCategoryIds.clear();
                    for (int i = 0; i < selectedCategoryIds.size(); i++) {
                        oldSelectedCategoryIds.add(selectedCategoryIds.get(i));
                    }
                }

                dialog.dismiss();
            }
        });

        //set width of dialog window
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();
    }

    /**
     * Opens a list page ordered by 9999 in a new activity, carrying the category group, distance,
     * selected categories and result ids. For the list already on screen, it refreshes in place
     * instead.
     */
    @Override
    public void showOnListPage(int listId) {
        if (mContentId != listId) {
            Intent myIntent = new Intent(this, MyContentViewActivity.class);

            myIntent.putExtra("category_group", categoryGroup);
            myIntent.putExtra("ContentID", listId);

            myIntent.putExtra("qrcode_navigated", false);

            myIntent.putExtra("content_ordering_id", 9999);
            myIntent.putExtra("selected_distance", selectedDistance);
            if (selectedCategoryIds != null) {
                myIntent.putIntegerArrayListExtra("selected_category_ids", selectedCategoryIds);
            }
            if (resultListItemIds != null) {
                myIntent.putIntegerArrayListExtra("result_ids", resultListItemIds);
            }
            startActivity(myIntent);
        } else {
            refreshContent();
        }
    }

    public ArrayList<Integer> getResultListItemIds() {
        return resultListItemIds;
    }

        /**
         * Opens ShareActivity for the sight, event or tour page with its id, a type word and the
         * share text; any other page sends only the language.
         */
        public void launchRateActivity() {
            Intent intent = new Intent(this, ShareActivity.class);

            if (mContentId == MyApplicationContext.getSightPage(mLang)) {
                intent.putExtra("id", mSightId);
                intent.putExtra("type", "sight");
                intent.putExtra("content", getMessageFromSight());
            } else if (mContentId == MyApplicationContext.getEventPageId(mLang)) {
                intent.putExtra("id", eventInstanceId);
                intent.putExtra("type", "event");
                intent.putExtra("content", getMessageFromEvent());
            } else if (mContentId == MyApplicationContext.getTourPage(mLang)) {
                intent.putExtra("id", mTourId);
                intent.putExtra("type", "tour");
                intent.putExtra("content", getMessageFromTour());
            }

            intent.putExtra("lang", mLang);

            startActivity(intent);
        }

        /**
         * Chooses the message by page id: event, sight, tour, national value, and otherwise an
         * empty text.
         */
        private void showSendMessageDialog() {
            SendMessage.sendOther(this,
                    (mContentId == MyApplicationContext.getEventPageId(mLang)) ?
                            getMessageFromEvent() : (mContentId == MyApplicationContext.getSightPage(mLang)) ?
                            getMessageFromSight() : (mContentId == MyApplicationContext.getTourPage(
                            mLang)) ?
                            getMessageFromTour() : (mContentId == MyApplicationContext.getNationalValuePage(
                            mLang)) ? getMessageFromNationalValue() : "", null);
        }

	/**
	 * Builds plain text lines: the name, then city and address joined as "A, B" (or whichever one
	 * exists), then each phone and e-mail. Empty values are skipped. phones and emails must not be
	 * null.
	 */
	private String getMessageFromSight() {
		String result = "";
		Sight sight = SightDAO.getInstance(this).selectByIdAndLang(mSightId, mLang);
		if(sight != null) {
			String name = sight.getName();
			// With city "A" and no address, the line is "A"; with both it is "A, B".
			String address = Toolkit.isNullOrEmpty(sight.getCity()) ? sight.getAddress()
					: Toolkit.isNullOrEmpty(sight.getAddress()) ? sight.getCity() : sight.getCity() + ", " + sight.getAddress();
			List<String> phones = sight.getPhones();
			List<String> emails = sight.getEmails();
			if(!Toolkit.isNullOrEmpty(name)) result = name + "\n";
			if(!Toolkit.isNullOrEmpty(address)) result += address + "\n";
			for(String phone : phones) {
				if(!Toolkit.isNullOrEmpty(phone)) result += phone + "\n";
			}
			for(String email : emails) {
				if(!Toolkit.isNullOrEmpty(email)) result += email + "\n";
			}
		}
		return result;
	}

	private String getMessageFromTour() {
		String result = "";
		Tour tour = TourDAO.getInstance(this).selectByIdAndLang(mTourId, mLang);
		if(tour != null) {
			String name = tour.getName();
			String address = Toolkit.isNullOrEmpty(tour.getCity()) ? tour.getAddress()
					: Toolkit.isNullOrEmpty(tour.getAddress()) ? tour.getCity() : tour.getCity() + ", " + tour.getAddress();
			List<String> phones = tour.getPhones();
			List<String> emails = tour.getEmails();
			if(!Toolkit.isNullOrEmpty(name)) result = name + "\n";
			if(!Toolkit.isNullOrEmpty(address)) result += address + "\n";
			for(String phone : phones) {
				if(!Toolkit.isNullOrEmpty(phone)) result += phone + "\n";
			}
			for(String email : emails) {
				if(!Toolkit.isNullOrEmpty(email)) result += email + "\n";
			}
		}
		return result;
	}

	/**
	 * National values contribute only the name and the city/address line.
	 */
	private String getMessageFromNationalValue() {
		String result = "";
		NationalValue nationalValue = NationalValueDAO.getInstance(this).selectByIdAndLang(mNationalValueId, mLang);
		if(nationalValue != null) {
			String name = nationalValue.getName();
			String address = Toolkit.isNullOrEmpty(nationalValue.getCity()) ? nationalValue.getAddress()
					: Toolkit.isNullOrEmpty(nationalValue.getAddress()) ? nationalValue.getCity() : nationalValue.getCity() + ", " + nationalValue.getAddress();
			if(!Toolkit.isNullOrEmpty(name)) result = name + "\n";
			if(!Toolkit.isNullOrEmpty(address)) result += address + "\n";
		}
		return result;
	}

	/**
	 * Event text: the title, "city, address" (the city appears only together with an address), the
	 * homepage, the date line, phones and e-mails.
	 */
	private String getMessageFromEvent() {
		String result = "";

		EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
		Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);
		EventParams eventParams = EventParamsDAO.getInstance(this).selectByEventId(Integer.parseInt(eventInstance.getEventId()));

		String title   = event.getTitle();
		String address = eventParams.getAddress();
		String web     = eventParams.getHomepageUrl();
		String city    = eventParams.getCity();
		ArrayList<String> phoneNumbers = eventParams.getPhones();
		ArrayList<String> emails       = eventParams.getEmails();

		if(!Toolkit.isNullOrEmpty(title)) result = title + "\n";
		if(!Toolkit.isNullOrEmpty(address)) {
			if(!Toolkit.isNullOrEmpty(city)) result += city + ", ";
			result += address + "\n";
		}
		if(!Toolkit.isNullOrEmpty(web))      result += web + "\n";

		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		Date startDate = new Date(eventInstance.getStart());
		Date endDate = new Date(eventInstance.getEnd());
		startCal.setTime(startDate);
		endCal.setTime(endDate);

		// The same-day check compares year, month and day in the default time zone.
		boolean sameDay = startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR)
				&& startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH)
				&& startCal.get(Calendar.DAY_OF_MONTH) == endCal.get(Calendar.DAY_OF_MONTH);
		// ha megegyeznek csak a nap/ho/ev
		if(sameDay) {
			// For a single day, the end's time is the second token of "yyyy-MM-dd HH:mm", and
			// midnight times are dropped. A start at 18:30 and an end at 22:00 give the start date
			// with 18:30 followed by " - 22:00"; a start and end at 00:00 give the date alone.
			final StringTokenizer tokens = new StringTokenizer(sdfWithHour.format(endDate), " ");
			tokens.nextToken();
			String end = tokens.nextToken();
			end = end.replace("00:00", "");
			String start =  sdfWithHour.format(startDate).replace(" 00:00", "");
			result += start + (end.length() > 0 ? " - " + end : "") + "\n";
		} else {
			// Mas napok
			result += sdf.format(startDate) + " - " + sdf.format(endDate) + "\n";
		}

		for(String phone : phoneNumbers) {
			if(!Toolkit.isNullOrEmpty(phone)) result += phone + "\n";
		}
		for(String email : emails) {
			if(!Toolkit.isNullOrEmpty(email)) result += email + "\n";
		}
		return result;
	}

	/**
	 * E-mail subject built from the content's "title" meta value in the email_subject format.
	 */
	private String getEmailSubject() {
		String subject = "";
		String title   = ContentMetaDAO.getInstance(ApplicationContext.getAppContext()).getValueByContentIdAndKey(mContentId, "title", mLang);

		subject = String.format(getResources().getString(R.string.email_subject), title);

		return subject;
	}

	/**
	 * HTML e-mail text for the current sight. The first category id picks the subject phrase (4,
	 * 100, 200, 300 or 400; other ids leave it empty). The second category id names the category,
	 * so the sight needs at least two categories.
	 */
	private String getEmailMessageFromContentMeta() {
		String eMail = "";

		Sight sight = SightDAO.getInstance(this).selectByIdAndLang(mSightId, mLang);
		if(sight != null) {
			String name = sight.getName();
			String address = sight.getAddress();
			List<String> phones = sight.getPhones();
			List<String> emails = sight.getEmails();
			int mainSightCatId = sight.getCategories().get(0);
			String megPedigAzE = "";
			switch(mainSightCatId) {
			case 4:
				megPedigAzE = getResources().getString(R.string.email_cg_esemenyt);
				break;
			case 100:
				megPedigAzE = getResources().getString(R.string.email_cg_latnivalot);
				break;
			case 200:
				megPedigAzE = getResources().getString(R.string.email_cg_vendeglatohelyet);
				break;
			case 300:
				megPedigAzE = getResources().getString(R.string.email_cg_szorakozast);
				break;
			case 400:
				megPedigAzE = getResources().getString(R.string.email_cg_szallashelyet);
				break;
			}

			String content  = String.format(getResources().getString(R.string.email_content_start) + "<br /><br />", megPedigAzE);

			if(!Toolkit.isNullOrEmpty(name))    content += "<b>" + getResources().getString(R.string.email_megnevezes) + "</b> " + name + "<br /><br />";

			SightCategory category = SightCategoryDAO.getInstance(this).selectByIdAndLang(sight.getCategories().get(1), mLang);
			content += "<b>" + getResources().getString(R.string.email_kategoria) + "</b> " + category.getName() + "<br /><br />";
			if(!Toolkit.isNullOrEmpty(address)) content += "<b>" + getResources().getString(R.string.email_cim) + "</b> " + address + "<br /><br />";
			for(String phone : phones) {
				if(!Toolkit.isNullOrEmpty(phone)) content += "<b>" + getResources().getString(R.string.email_tel) + "</b> " + phone + "<br /><br />";
			}
			for(String email : emails) {
				if(!Toolkit.isNullOrEmpty(email)) content += "<b>" + getResources().getString(R.string.email_email) + "</b> " + email + "<br /><br />";
			}
			content += getResources().getString(R.string.email_content_end) + "<br />";
			String url = getResources().getString(R.string.email_link);
			eMail = content + "<a href='" + url + "'>" + url + "</a>";

		}

		return eMail;
	}

	/**
	 * HTML e-mail text for the current event: name, address, GPS position, dates in the same
	 * one-day or range form as getMessageFromEvent, phones, e-mails and web, then fixed links and
	 * the app link.
	 */
	private String getEmailMessageFromEvent() {
		String result = "";
		EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
		Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);
		EventParams eventParams = EventParamsDAO.getInstance(this).selectByEventId(Integer.parseInt(eventInstance.getEventId()));

		String title   = event.getTitle();
		String address = eventParams.getAddress();
		String city    = eventParams.getCity();
		String web     = eventParams.getHomepageUrl();
		ArrayList<String> phoneNumbers = eventParams.getPhones();
		ArrayList<String> emails       = eventParams.getEmails();
		String megPedigAzE = getResources().getString(R.string.email_cg_esemenyt);

		String content  = String.format(getResources().getString(R.string.email_content_start) + "<br /><br />", megPedigAzE);

		if(!Toolkit.isNullOrEmpty(title)) content += "<b>" + getResources().getString(R.string.email_megnevezes) + "</b> " + title + "<br /><br />";
		if(!Toolkit.isNullOrEmpty(address)) {
			content += "<b>" + getResources().getString(R.string.email_cim) + "</b> ";
			if(!Toolkit.isNullOrEmpty(city)) content += city + ", ";
			content += address + "<br /><br />";
		}
		content += "<b>" + getString(R.string.gps) + "</b> " + event.getLatitude() + ", " + event.getLongitude() + "<br /><br />";

		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		Date startDate = new Date(eventInstance.getStart());
		Date endDate = new Date(eventInstance.getEnd());
		startCal.setTime(startDate);
		endCal.setTime(endDate);

		boolean sameDay = startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR)
				&& startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH)
				&& startCal.get(Calendar.DAY_OF_MONTH) == endCal.get(Calendar.DAY_OF_MONTH);

		content += "<b>" + getString(R.string.email_date) + "</b>: ";
		// ha megegyeznek csak a nap/ho/ev
		if(sameDay) {
			final StringTokenizer tokens = new StringTokenizer(sdfWithHour.format(endDate), " ");
			tokens.nextToken();
			String end = tokens.nextToken();
			end = end.replace("00:00", "");
			String start =  sdfWithHour.format(startDate).replace(" 00:00", "");
			content += start + (end.length() > 0 ? " - " + end : "");
		} else {
			// Mas napok
			content += sdf.format(startDate) + " - " + sdf.format(endDate);
		}
		content += "<br><br>";

		// The phone and e-mail labels appear only when their lists are non-empty, and each
		// non-empty entry ends with a line break.
		if(!phoneNumbers.isEmpty()) content += "<b>" + getResources().getString(R.string.email_tel) + "</b> ";
		for(String phone : phoneNumbers) {
			if(!Toolkit.isNullOrEmpty(phone)) content += phone + "<br>";
		}

		content += "<br />";

		if(!emails.isEmpty()) content += "<b>" + getResources().getString(R.string.email_email) + "</b> ";
		for(String email : emails) {
			if(!Toolkit.isNullOrEmpty(email)) content += email + "<br>";
		}
		content += "<br />";
		if(!Toolkit.isNullOrEmpty(web)) content += "<b>" + getResources().getString(R.string.email_web) + "</b> " + web + "<br /><br />";

		final String eventPageLink = "http://events.app-host.example/program/view?id=" + event.getEventId();
		content += getString(R.string.email_event_page) + "<a href='" + eventPageLink + "'>" +  eventPageLink +  "</a><br /><br />";
		final String eventsApi = "www.event-listings.example";
		content += getString(R.string.email_events_api_info)+ " <a href='"+ eventsApi + "'>" + eventsApi +"</a>" + "<br /><br />";
		final String rssLink = "http://api.events.app-host.example/rss";
		content += getString(R.string.email_rss) + "<a href='"+ rssLink + "'>" + rssLink +"</a>" + "<br /><br />";
		content += getResources().getString(R.string.email_content_end) + "<br />";
		String url = getResources().getString(R.string.email_link);
		result = content + "<a href='" + url + "'>" + url + "</a>";

		return result;
	}

	/**
	 * Offers a tour download behind doWithCheckNetDialog. After the user confirms the expected
	 * size, the tour is registered, downloaded and processed in the background under a spinner
	 * that cannot be cancelled, and the page is refreshed.
	 */
	@Override
	public void downloadTour(final int tourId) {
		MyApplicationContext.doWithCheckNetDialog(MyContentViewActivity.this, new Runnable() {
			@Override
			public void run() {
				final Tour tour = TourDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(tourId, mLang);

				if(tour != null) {
					tour.getZipFile();
					String title, okTitle, cancelTitle;
					title = getString(R.string.download);
					okTitle = getString(R.string.ok);
					cancelTitle = getString(R.string.cancel);
					final ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, title, okTitle, cancelTitle) {
						@Override
						public void onSend() {
							// The tour is registered once the user confirms the download.
							ApplicationContext.addTour(tourId);
							new AsyncTask<Void, Void, Void>() {
								SpinnerDialog sd;
								protected void onPreExecute() {
									super.onPreExecute();
									sd = new SpinnerDialog(MyContentViewActivity.this);
									sd.setCancelable(false);
									sd.show();
								};

								@Override
								protected Void doInBackground(Void... params) {
									// processTourPack runs after the download returns, on the same
									// background thread.
									Conn.downloadTour(tour.getZipFile(), tour.getId());
									TourUtil.getInstance().processTourPack(tourId, mLang);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);
									sd.dismiss();
									refreshContent();
								}
							}.execute();
						}
						@Override
						public void onNegativeButtonClicked() {
						}
					};
					// The size is shown as the zip size divided by 1,000,000 with one decimal, as
					// in the game prompt.
					dialog.setQuestion(getString(R.string.msg_expected_size, String.format("%.1f", tour.getZipFileSize() / 1000f / 1000f)));
					dialog.show();
				}
			}
		});
	}

	/**
	 * Same flow as downloadTour, for a game; afterwards the update flag is cleared in the object
	 * and in the database before the refresh.
	 */
	@Override
	public void downloadGame(final int gameId) {
		MyApplicationContext.doWithCheckNetDialog(MyContentViewActivity.this, new Runnable() {
			@Override
			public void run() {
				final Game game = GameDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(gameId, mLang);

				if(game != null) {
					game.getZipFile();
					String title, okTitle, cancelTitle;
					title = getString(R.string.download);
					okTitle = getString(R.string.ok);
					cancelTitle = getString(R.string.cancel);
					final ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, title, okTitle, cancelTitle) {
						@Override
						public void onSend() {
							ApplicationContext.addGame(gameId);
							new AsyncTask<Void, Void, Void>() {
								SpinnerDialog sd;
								protected void onPreExecute() {
									super.onPreExecute();
									sd = new SpinnerDialog(MyContentViewActivity.this);
									sd.setCancelable(false);
									try {
										sd.show();
									} catch (Exception e) {
										e.printStackTrace();
									}
								};

								@Override
								protected Void doInBackground(Void... params) {
									Conn.downloadGame(game.getZipFile(), game.getId());
									GameUtil.getInstance().processGamePack(gameId, mLang);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);
									sd.dismiss();

									game.setHasUpdate(false);
									GameDAO.getInstance(MyContentViewActivity.this).setUpdate(gameId, false);

									refreshContent();
								}
							}.execute();
						}
						@Override
						public void onNegativeButtonClicked() {
						}
					};
					dialog.setQuestion(getString(R.string.msg_expected_size, String.format("%.1f", game.getZipFileSize() / 1000f / 1000f)));
					dialog.show();
				}
			}
		});
	}

	/**
	 * Removes the tour's data through ApplicationContext and reloads the page.
	 */
	@Override
	public void deleteTour(int tourId) {
		ApplicationContext.deleteTour(tourId);
		refreshContent();
	}

	/**
	 * Update deletes first and then offers the download. The download still needs confirmation, so
	 * cancelling it leaves the tour deleted.
	 */
	@Override
	public void updateTour(int tourId) {
		ApplicationContext.deleteTour(tourId);
		downloadTour(tourId);
	}

	@Override
	public void deleteGame(int gameId) {
		ApplicationContext.deleteGame(gameId);
		refreshContent();
	}

	/**
	 * Game update follows the same delete-then-download order.
	 */
	@Override
	public void updateGame(int gameId) {
		ApplicationContext.deleteGame(gameId);
		downloadGame(gameId);
	}

	/**
	 * Starts a game over by dropping its first stored state from the saved game states, then
	 * reloads. A game with no states is left as it is.
	 */
	@Override
	public void newGame(int gameId) {
		List<GameState> states = GameUtil.getInstance().getStatesOfGame(gameId);
		if(states != null && !states.isEmpty()) {
			List<GameState> gameStates = MyPreferences.getGameStates(this);
			gameStates.remove(states.get(0));
			MyPreferences.saveGameStates(MyContentViewActivity.this, gameStates);
			refreshContent();
		}
	}

	/**
	 * Opens the score board of one game level.
	 */
	@Override
	public void showScoreBoard(int gameId, int levelId) {
		Intent intent = new Intent(MyContentViewActivity.this, GameScoresActivity.class);
		intent.putExtra("game_id", gameId);
		intent.putExtra("level_id", levelId);
		intent.putExtra("lang", mLang);
		startActivity(intent);
	}

	/**
	 * Tours with map type 1 open the schematic map directly; others open the GPX screen behind
	 * doWithCheckNetDialog. The selected tour in MyApplicationContext must be set.
	 */
	@Override
	public void tourOnMap(final int tourId) {
		if(MyApplicationContext.getSelectedTour().getMapType() == 1) {
			Intent intent = new Intent(MyContentViewActivity.this, SchematicMapActivity.class);
			intent.putExtra("tourId", tourId);
			intent.putExtra("lang", mLang);
			startActivity(intent);
		} else {
			MyApplicationContext.doWithCheckNetDialog(this, new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(MyContentViewActivity.this, AranyhomokGpxActivity.class);
					intent.putExtra("tour_id", tourId);
					intent.putExtra("lang", mLang);
					intent.putExtra("has_contour", 1);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Asks whether to show a coordinate on the map or to plan a route to it. The two checkboxes
	 * act as radio buttons: their tags 1 and 2 name the choice, and a click checks only the
	 * clicked box.
	 */
	@Override
	public void showOnMap(final int coordinatesId) {

		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.dialog_contentpagemap);

		final MyCheckBox rbMap = (MyCheckBox) d.findViewById(R.id.rb_map);
		final MyCheckBox rbRoute = (MyCheckBox) d.findViewById(R.id.rb_route);

		rbMap.setTag(1);
		rbRoute.setTag(2);

		final ArrayList<MyCheckBox> myRadioButtons = new ArrayList<>();
		myRadioButtons.add(rbMap);
		myRadioButtons.add(rbRoute);

		for (final MyCheckBox b : myRadioButtons) {
			b.setDrawable(R.drawable.radio_btn_checked, R.drawable.radio_btn_unchecked);

			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					for (MyCheckBox c : myRadioButtons) {
						if (c == view) {
							c.setChecked(true);
						} else {
							c.setChecked(false);
						}
					}
				}
			});
		}

		// The map option starts checked and a click always checks the clicked box, so OK finds
		// exactly one choice.
		myRadioButtons.get(0).setChecked(true);

		Button btnOk = (Button) d.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int selectedType = 0;

				// get selected radio
				for (MyCheckBox rb : myRadioButtons) {
					if (rb.isChecked()) {
						// The tag is the Integer set above; the cast unboxes it.
						selectedType = (int) rb.getTag();
						break;
					}
				}

				switch(selectedType) {
					case 1: {

						// start map display
						final Intent i = new Intent(MyContentViewActivity.this, MyLeafletMapActivity.class);

						i.putExtra("proj", mProject.getId());
						i.putExtra("lang", mLang);
						i.putExtra("map_type", MyLeafletMapActivity.MapType.GPS_COORDINATE);
						i.putExtra("coord_id", coordinatesId);

						MyApplicationContext.doWithNetOnly(MyContentViewActivity.this, new Runnable() {
							@Override
							public void run() {
								startActivity(i);

							}
						}, "");

					break;
					}
					case 2: {
						showOnRoutePlannerToCoordinates(coordinatesId);
					}
				}

				// The dialog closes after either choice.
				d.dismiss();
			}
		});

		Button btnCancel = (Button) d.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});

		d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		d.show();

	}

	@Override
	public void showOnRoutePlannerToCoordinates(final int coordinatesId) {
		Log.d(TAG, "open on google maps");

		// With permission, the route opens once MyMyLocation has fetched a first position. Without
		// it, the same flow is stored in locationRunnable, replacing any earlier one, and runs
		// once the requested permission is granted.
		if (hasLocationPermission()) {
			// already have permission, proceed with location
			Runnable afterFirstLocationFetch = new Runnable() {
				@Override
				public void run() {
					// navigate from current to selected
					// get selected coords and navigate with google
					Intent intent = new Intent(Intent.ACTION_VIEW);
					GpsCoordinates selected = null;

					// For type 10 the target comes from the current eventInstanceId, and coordinatesId
					// is ignored. If no event is found, selected stays a fresh GpsCoordinates with
					// no coordinates set.
					if (mContent.getType() == 10) {
						// Get coordinates
						selected = new GpsCoordinates();
						EventInstance eventInstanceById = EventInstanceDAO.getInstance(MyContentViewActivity.this).getEventInstanceById(eventInstanceId);
						Event event = EventDAO.getInstance(MyContentViewActivity.this).selectByPriKey(Integer.parseInt(eventInstanceById.getEventId()), mLang);
						if (event != null) {
							selected.setGpsLat(event.getLatitude());
							selected.setGpsLng(event.getLongitude());
						}
					} else {
						selected = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectById(coordinatesId);
					}

					// The route URL gives the current position as saddr and the target as daddr.
					// The intent starts from the application context, which needs
					// FLAG_ACTIVITY_NEW_TASK outside an activity.
					intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + MyMyLocation.myLocation.getLatitude() + "," + MyMyLocation.myLocation.getLongitude() + "&daddr=" + selected.getGpsLat() + "," + selected.getGpsLng()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ApplicationContext.getAppContext().startActivity(intent);
				}
			};

			new MyMyLocation(this, afterFirstLocationFetch, null, null);
		} else {
			// no permission yet: keep the flow for later
			locationRunnable = new Runnable() {
				// The deferred copy builds the same route; onRequestPermissionsResult runs it
				// after its own location fetch.
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					GpsCoordinates selected = null;
					if (mContent.getType() == 10) {
						// Get coordinates
						selected = new GpsCoordinates();
						EventInstance eventInstanceById = EventInstanceDAO.getInstance(MyContentViewActivity.this).getEventInstanceById(eventInstanceId);
						Event event = EventDAO.getInstance(MyContentViewActivity.this).selectByPriKey(Integer.parseInt(eventInstanceById.getEventId()), mLang);
						if (event != null) {
							selected.setGpsLat(event.getLatitude());
							selected.setGpsLng(event.getLongitude());
						}
					} else {
						selected = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectById(coordinatesId);
					}
					intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + MyMyLocation.myLocation.getLatitude() + "," + MyMyLocation.myLocation.getLongitude() + "&daddr=" + selected.getGpsLat() + "," + selected.getGpsLng()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ApplicationContext.getAppContext().startActivity(intent);
				}
			};
			requestLocationPermission();
		}
	}

	@Override
	public void contentPageMapHandler() {

		final Intent i = new Intent(MyContentViewActivity.this, MyLeafletMapActivity.class);
		// mProject must be set, because its id goes with every map.
		i.putExtra("proj", mProject.getId());
		i.putExtra("lang", mLang);

		final ArrayList<Integer> params = new ArrayList<>();

		// Event pages map as MapType.EVENT and sight pages as MapType.SIGHT; other pages map as
		// MapType.CONTENTPAGE with their own id. If the event or sight is not found, no map_type
		// is put.
		if (mContentId == MyApplicationContext.getEventPageId(mLang)) {
			// event page
			EventInstance eventInstanceById = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
			Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstanceById.getEventId()), mLang);
			if (event != null) {
				i.putExtra("map_type", MyLeafletMapActivity.MapType.EVENT);
				i.putExtra("eventId", event.getEventId());
				i.putExtra("event_instance_id", eventInstanceId);
			}
		} else if (mContentId == MyApplicationContext.getSightPage(mLang)) {
			// sight page
			Sight sight = SightDAO.getInstance(this).selectByIdAndLang(mSightId, mLang);
			if (sight != null) {
				i.putExtra("map_type", MyLeafletMapActivity.MapType.SIGHT);
				i.putExtra("sightId", sight.getId());
			}
		} else {
			// normal page
			params.add(mContentId);
			i.putExtra("map_type", MyLeafletMapActivity.MapType.CONTENTPAGE);
			i.putExtra("ids", params);
		}

		MyApplicationContext.doWithNetOnly(this, new Runnable() {
			@Override
			public void run() {
				startActivity(i);
			}
		}, "");
	}

	/**
	 * A nonzero id maps that content, and 0 maps the current page. Content pages and the event,
	 * sight and offer pages use the content page map; list types 2, 22, 11 and 28 use the list
	 * map; other types open nothing.
	 */
	@Override
	public void createWithMap(final int contentId) {

		if (contentId != 0) {
			Content content = ContentDAO.getInstance(getApplicationContext()).selectByPriKey(contentId, mLang);
			showOnMapHandler(content);
		} else {

			// event page or sight page or additional pages
			if (mContent.getType() == 1
					|| mContentId == MyApplicationContext.getEventPageId(mLang)
					|| mContentId == MyApplicationContext.getSightPage(mLang)
					|| mContentId == MyApplicationContext.getOfferPage(mLang)) {
				// call page maps
				contentPageMapHandler();
			} else if (mContent.getType() == 2
					|| mContent.getType() == 22 || mContent.getType() == 11
					|| mContent.getType() == 28) {
				// call page list page map
				listPageMapHandler();
			}

		}

	}

	/**
	 * Routes from the current position to the first point of a page once MyMyLocation has a
	 * position.
	 */
	@Override
	public void showOnRoutePlanner(final int index) {
		Log.d(TAG, "open on google maps");

		new MyMyLocation(this, new Runnable() {
			@Override
			public void run() {
				// navigate from current to first of page
				// get gps coords for page id and navigate with google
				Intent intent = new Intent(Intent.ACTION_VIEW);
				GpsCoordinates first = null;

				// For type 27, index is read as a sight id; otherwise it is a content id, and the
				// first coordinate of that content is used. If the sight is not found, first stays
				// null and no route is opened.
				if (mContent.getType() == 10) {
					// Get coordinates
					first = new GpsCoordinates();
					// Type 10 pages route to the event of eventInstanceId; index plays no part for
					// them.
					EventInstance eventInstanceById = EventInstanceDAO.getInstance(MyContentViewActivity.this).getEventInstanceById(eventInstanceId);
					Event event = EventDAO.getInstance(MyContentViewActivity.this).selectByPriKey(Integer.parseInt(eventInstanceById.getEventId()), mLang);
					if (event != null) {
						first.setGpsLat(event.getLatitude());
						first.setGpsLng(event.getLongitude());
					}
				} else if (mContent.getType() == 27) {
					Sight sightById = SightDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(index, mLang);
					if (sightById != null) {
						first = new GpsCoordinates();
						first.setTitle(sightById.getName());
						first.setDescription(sightById.getShortDescription());
						first.setLang(mLang);
						first.setGpsLat(sightById.getLatitude());
						first.setGpsLng(sightById.getLongitude());
					}
				} else {
					first = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectFirstByContentId(index);
				}
				if (first == null) return;

				// As in the coordinate route, the map intent starts from the application context
				// with FLAG_ACTIVITY_NEW_TASK.
				intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + MyMyLocation.myLocation.getLatitude() + "," + MyMyLocation.myLocation.getLongitude() + "&daddr=" + first.getGpsLat() + "," + first.getGpsLng()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationContext.getAppContext().startActivity(intent);
			}
		}, null, null);
	}

	/**
	 * Opens the map for a list page. The event list shows the event ids cached for the current
	 * ordering, the sight list shows finalSightList, a town page shows that town's sights, and
	 * other lists show their contents. The sight, town and other lists open nothing when they have
	 * no ids.
	 */
	@Override
	public void listPageMapHandler() {
		final Intent i = new Intent(this, MyLeafletMapActivity.class);
		i.putExtra("proj", mProject.getId());
		i.putExtra("lang", mLang);

		if (mContentId == MyApplicationContext.getEventListPageId(mLang)) {
			i.putExtra("map_type", MyLeafletMapActivity.MapType.EVENT_LIST);
			ArrayList<Integer> eventIds = orderedEventListItems.get(contentOrderingId);

			// An empty or missing event id list still opens the EVENT_LIST map, only without
			// "ids".
			if (eventIds != null && !eventIds.isEmpty()) {
				i.putExtra("ids", eventIds);
			}
		} else if (mContentId == MyApplicationContext.getSightListPage(mLang)) {
			i.putExtra("map_type", MyLeafletMapActivity.MapType.SIGHT_LIST);
			if (finalSightList != null && finalSightList.size() > 0) {
				i.putExtra("ids", finalSightList);
			} else {
				return;
			}
		} else {
			// A page with a "town_name" param shows the sights of that town, filtered to the
			// categories of group CG_Latnivalok, as MapType.SIGHT_LIST.
			PageParam townParam = PageParamDAO.getInstance(this).selectByKey(mContentId, "town_name");
			if (townParam != null) {
				i.putExtra("map_type", MyLeafletMapActivity.MapType.SIGHT_LIST);

				ArrayList<Integer> sightCategoryIds = SightCategoryDAO.getInstance(getContext()).selectAllIdsByGroup(mLang, CategoryGroup.CG_Latnivalok);
				ArrayList<Integer> sightList = SightDAO.getInstance(getContext()).selectSightIdsByCity(mLang, townParam.getValue(), sightCategoryIds);
				if (sightList != null && sightList.size() > 0) {
					i.putExtra("ids", sightList);
				} else {
					return;
				}

			} else {
				i.putExtra("map_type", MyLeafletMapActivity.MapType.LIST);
				ArrayList<Integer> listIds = new ArrayList<>();

				ArrayList<Content> contentArrayList = orderedListItems.get(contentOrderingId);
				if (contentArrayList == null) {
					// Without a list for the current ordering, the list cached under the app's
					// default ordering is tried next.
					contentArrayList = orderedListItems.get(MyApplicationContext.getDefaultOrdering(mLang));
				}
				// A list page that caches no list, such as an ordinary list page, shows its children.
				if (contentArrayList == null) {
					contentArrayList = ContentToContentDAO.getInstance(this).getChildren(mContentId, mLang);
				}

				for (Content c : contentArrayList) {
					listIds.add(c.getId());
				}

				if (listIds.size() > 0) {
					i.putExtra("ids", listIds);
				} else {
					return;
				}

			}

		}
		MyApplicationContext.doWithNetOnly(this, new Runnable() {
			@Override
			public void run() {
				startActivity(i);
			}
		}, "");
	}

	/**
	 * Lists the siblings of the current event. The event params give a parent id, and when it is
	 * nonzero, every instance under that parent opens on the event list page through its "sibling"
	 * extras.
	 */
	@Override
	public void linkParent() {
		super.linkParent();
		EventInstance eventInstanceById = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
		Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstanceById.getEventId()), mLang);
		if (event == null) return;
		// selectByEventId must find params for the event, since getParentId is read at once.
		int parentId = EventParamsDAO.getInstance(this).selectByEventId(event.getEventId()).getParentId();

		if (parentId == 0) {
			return;
		}

		ArrayList<Integer> idArray = EventInstanceDAO.getInstance(this).selectEventInstancesByParentId(parentId);

		// open the event list page with the sibling instances
		final Intent i = new Intent(this, MyContentViewActivity.class);
		i.putExtra("ContentID", MyApplicationContext.getEventListPageId(mLang));
		i.putIntegerArrayListExtra("siblingIds", idArray);
		i.putExtra("sibling", true);
		startActivity(i);
	}

	/**
	 * Lists the child instances, those whose parent id equals this event's id, on the event list
	 * page in the same way as linkParent.
	 */
	@Override
	public void linkChildren() {
		super.linkChildren();
		EventInstance eventInstanceById = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
		Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstanceById.getEventId()), mLang);
		if (event == null) return;
		EventParamsDAO.getInstance(this).selectByEventId(event.getEventId());

		ArrayList<Integer> idArray = EventInstanceDAO.getInstance(this).selectEventInstancesByParentId(event.getEventId());

		// open the event list page with the child instances
		final Intent i = new Intent(this, MyContentViewActivity.class);
		i.putExtra("ContentID", MyApplicationContext.getEventListPageId(mLang));
		i.putIntegerArrayListExtra("siblingIds", idArray);
		i.putExtra("sibling", true);
		startActivity(i);
	}

	/**
	 * Opens a route from the current position to the sight, event or tour item of this page. The
	 * work goes into locationRunnable in both cases, so it runs at once with permission and after
	 * the grant otherwise. Pages of other kinds open nothing.
	 */
	@Override
	public void linkNavigation() {
		locationRunnable = new Runnable() {
			@Override
			public void run() {
				new MyMyLocation(MyContentViewActivity.this, new Runnable() {
					// navigate from current to selected
					@Override
					public void run() {
						if (mContent.getId() == MyApplicationContext.getSightPage(mLang)) {
							Sight sightById = SightDAO.getInstance(getActivity()).selectByIdAndLang(mSightId, mLang);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + MyLocation.myLocation.getLatitude() + "," + MyLocation.myLocation.getLongitude() + "&daddr=" + sightById.getLatitude() + "," + sightById.getLongitude()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else if (mContent.getId() == MyApplicationContext.getEventPageId(mLang)) {
							Event event = EventDAO.getInstance(MyContentViewActivity.this).selectByEventInstanceIdAndLang(eventInstanceId, mLang);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + MyLocation.myLocation.getLatitude() + "," + MyLocation.myLocation.getLongitude() + "&daddr=" + event.getLatitude() + "," + event.getLongitude()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else if (mContentId == MyApplicationContext.getTourItemPage(mLang)) {
							// The tour item comes from the item selected in MyApplicationContext,
							// not from mTourItemId.
							TourItem tourItem = MyApplicationContext.getSelectedTourItem();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + MyLocation.myLocation.getLatitude() + "," + MyLocation.myLocation.getLongitude() + "&daddr=" + tourItem.getLatitude() + "," + tourItem.getLongitude()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
				}, null, null);
			}
		};

		if (hasLocationPermission()) {
			locationRunnable.run();
		} else {
			requestLocationPermission();
		}

	}

	@Override
	public void shareIt() {

		String link = mContent.getShareLink();
		mContent.getShareName();

		if (mContent.getType() == 10) {
			EventInstance eventInstanceById = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
			// event detail id
			link = "http://sharelinks.example/program/view?id=" + eventInstanceById.getEventId();
		} else if (mContent.getType() == 27) {
			Sight sightById = SightDAO.getInstance(this).selectByIdAndLang(mSightId, mLang);
			if (sightById != null) {
				link = "http://sharelinks.example/sight/view?id=" + sightById.getId();
			}
		}
	}

	/**
	 * Audio always follows mContent, through playAudio.
	 */
	@Override
	public void audioHandler(int contentId) {
		playAudio();
	}

	/**
	 * Toggles the page audio. The player is created once, with this activity as its prepared and
	 * completion listener. While playing, a tap stops it and resets it to idle. Otherwise the file
	 * <app path>/<default project>/files/<audio id>.mp3 is prepared synchronously and started, or
	 * the download dialog appears when the file is missing.
	 */
	@Override
	public void playAudio() {
		Log.d(TAG, "playAudio");
		if(mMPlayer == null) {
			mMPlayer = new MediaPlayer();
			mMPlayer.setOnPreparedListener(this);
			mMPlayer.setOnCompletionListener(this);
		}

		if(mMPlayer.isPlaying()) {
			mMPlayer.stop();
			// reset returns the player to the idle state, the only state in which setDataSource
			// may be called again.
			mMPlayer.reset();
			javaScriptStop();
		}else{

			String path = ApplicationContext.getAppPath() + File.separator + ApplicationContext.getDefaultProject() +
					File.separator + "files" + File.separator;

			// For audio id 15, the file is .../files/15.mp3.
			File file = new File(path + mContent.getAudioId() +".mp3");
			// check: if it exists --> play

			if(file.exists()) {
				try{
					mMPlayer.setDataSource(file.getAbsolutePath());
					mMPlayer.prepare();
					mMPlayer.start();
					// The page's play button switches to its stop class once playback starts.
					javaScriptPlaying();
				}
				catch (IllegalArgumentException e){
					e.printStackTrace();
				}
				catch(IllegalStateException e){
					e.printStackTrace();
				}
				catch (IOException e){
					// An unreadable file (e.g. partly downloaded) leaves the player idle for the
					// next tap and offers the download again.
					e.printStackTrace();
					mMPlayer.reset();
					audioDownloadDialog();
				}
			}
			else{
				audioDownloadDialog();

			}
		}
	}

	/**
	 * Tells the user the audio is missing: OK opens the settings in the current language, and
	 * cancel closes the dialog.
	 */
	private void audioDownloadDialog(){
		String app_name = getResources().getString(R.string.application_name);
		String ok_text = getResources().getString(R.string.btn_settings);
		String cancel_text = getResources().getString(R.string.btn_cancel);
		BaseDialog base_dialog = new BaseDialog(this, app_name, ok_text, cancel_text) {
			@Override
			public void onSend() {
				// The positive button, labelled with btn_settings, opens ActivitySettings, where
				// the content (with its audio) is downloaded.
				Intent i = new Intent(MyContentViewActivity.this, ActivitySettings.class);
				i.putExtra("lang", mLang);
				MyContentViewActivity.this.startActivity(i);
			}

			@Override
			public void onNegativeButtonClicked() {
				this.dismiss();
			}
		};
		// Both buttons and the header take this app's dialog colours.
		base_dialog.setPositiveButtonColor(getResources().getColor(R.color.dialog_button));
		base_dialog.setNegativeButtonColor(getResources().getColor(R.color.dialog_button));
		base_dialog.setHeaderColor(getResources().getColor(R.color.dialog_header));
		base_dialog.setQuestion(getResources().getString(R.string.msg_audio_not_found));
		base_dialog.show();
	}

	/**
	 * An open menu is closed before the base class returns to the first page.
	 */
	@Override
	public void backToFirstPage() {

		if (menuHelper != null && menuHelper.isMenuOpen) {
			menuHelper.closeMenu();
		}

		super.backToFirstPage();
	}

	@Override
	public void onBackPressed() {
		// Handle back button press
		if (menuHelper != null && menuHelper.isMenuOpen) {
			Log.d(TAG, "closing menu...");
			menuHelper.closeMenu();
		} else {
			super.onBackPressed();
		}
	}

    /**
     * Category group ids. They are compared with categoryGroup and passed to the sight category
     * group queries; the same numbers appear as literals in the e-mail phrase switch.
     */
    public static class CategoryGroup{
        public static final int CG_Latnivalok = 100;
        public static final int CG_Szallashelyek = 200;
        public static final int CG_Vendeglatohelyek = 300;
        public static final int CG_Szabadido = 400;
        public static final int CG_Esemenyek = 4;
    }

    // region exit confirm
    @Override
    public void confirmExitHandler() {
        // Asks before quitting. Confirming finishes this activity and ends the whole process with
        // System.exit(0).
        String title = getResources().getString(R.string.application_name);
        String okText = getResources().getString(R.string.btn_exit);
        String cancelText = getResources().getString(R.string.btn_cancel);
        ML_BaseDialog dialog = new ML_BaseDialog(this, title, okText, cancelText) {
            @Override
            public void onSend() {
                MyContentViewActivity.this.finish();
                System.exit(0);
            }

            @Override
            public void onNegativeButtonClicked() {
                dismiss();
            }
        };
        dialog.setQuestion(getResources().getString(R.string.msg_confirm_exit));
        dialog.show();
    }
    // endregion

    @Override
    protected void onRestart() {
        // Returning to this screen repeats the start page highlight loading of myPostExecute and
        // recreates the menu helper. The menu rule differs from myPostExecute: a type 1 page in
        // one of the five groups gets ML_CONTENTPAGE here, and type 28, 11, 27 and 10 pages are
        // not singled out.
        super.onRestart();
        if (mContent != null && mContent.getId() == MyApplicationContext.getFirstPageId(mLang)) {

            final ArrayList<Event> highlightedEvents = EventDAO.getInstance(this).selectValidHighlightedEvents(mLang);
            EventDAO.getInstance(this).selectValidContestEvents(mLang);

            new AsyncTask<Void, Void, Void>(){

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    if(highlightedEvents != null){
                        for(Event e : highlightedEvents){
                            ArrayList<EventImage> imgs = EventImageDAO.getInstance(MyContentViewActivity.this).selectImagesOfEvent(e.getEventId());
                            if(imgs != null && !imgs.isEmpty()){
                                String imgPath = imgs.get(0).getPath();
                                try {
                                    e.setHighlightImage(BitmapFactory.decodeFile(imgPath));
                                    continue;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {

                }
            }.execute();
        }
        else {
            setContestVisibility(View.GONE);
            setHighlightVisibility(View.GONE);
        }

        RelativeLayout baseLayout = (RelativeLayout)findViewById(R.id.baseLayout);

        RSSFeedDAO.getInstance(this).selectAllRssFeed();
        
        if(mContent!=null) {

            // Picks the menu variant by page kind: list pages (type 22) use ML_BACK, type 1 pages in
            // one of the five category groups use ML_CONTENTPAGE, the start page uses ML_MAINPAGE,
            // and anything else uses ML_BACK.
            if (mContent.getType() == 22) {
                // list pages
                menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK, baseLayout, mLang);
            }  else if (mContent.getType() == 1 && (categoryGroup == CategoryGroup.CG_Esemenyek
                    || categoryGroup == CategoryGroup.CG_Latnivalok || categoryGroup == CategoryGroup.CG_Szabadido
                    || categoryGroup == CategoryGroup.CG_Szallashelyek
                    || categoryGroup == CategoryGroup.CG_Vendeglatohelyek)) {
                // sight pages
                menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_CONTENTPAGE, baseLayout, mLang);
            }
            else {
                // other main menu categories pages
                if(mContentId == ApplicationContext.getFirstPageId(mLang)){
                    // Startpage
                    menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_MAINPAGE, baseLayout, mLang);
                }
                else {
                    menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK, baseLayout, mLang);
                }
            }
        }
    }

    /**
     * Marks are re-applied on every resume from the stored preferences, so favourites or ratings
     * changed on another screen show up here.
     */
    @Override
    protected void onResume(){
        super.onResume();
        loadJavaScript();
    }

    /**
     * Re-applies favourite and rated marks from the preferences. Type 1 pages only ever gain the
     * rated mark here. Type 22 lists update both marks of every item cached for the current
     * ordering, and type 28 lists do the same for the cached sight ids. Without content or a web
     * view it does nothing.
     */
    @Override
    public void loadJavaScript() {
        if (mContent == null || appView == null) {
            return;
        }

        if(mContent.getType() == 1){
            //szálláshely..., stb. tartalmak
            if (MyPreferences.isRatedPage(this, mContentId)) {
                javaScriptContentPageAddRated();
            }
        }
        else if(mContent.getType() == 22){

            // These preference lists are for mLang and must not be null, since contains is called
            // on them.
            ArrayList<Integer> favPages = MyPreferences.getFavouriteListItems(this, mLang);
            ArrayList<Integer> rateLookup = MyPreferences.getRatedListItems(this, mLang);
            ArrayList<Content> chListItems = orderedListItems.get(contentOrderingId);

            if (chListItems != null) {
                for (Content c : chListItems){

                    if (favPages.contains(c.getId())) {
                        javaScriptListPageAddFav(c.getId());
                    } else {
                        javaScriptListPageRemoveFav(c.getId());
                    }

                    if (rateLookup.contains(c.getId())) {
                        javaScriptListPageAddRated(c.getId());
                    } else {
                        javaScriptListPageRemoveRated(c.getId());
                    }
                }
            }

        }
        else if(mContent.getType() == 28){
            ArrayList<Integer> sightListItems = orderedSightListItems.get(contentOrderingId);

            if(sightListItems != null){
                for(int sightId : sightListItems){
                    if (MyPreferences.isFavouritePage(this, sightId)) {
                        javaScriptListPageAddFav(sightId);
                    } else {
                        javaScriptListPageRemoveFav(sightId);
                    }

                    if (MyPreferences.isRatedPage(this, sightId)){
                        javaScriptListPageAddRated(sightId);
                    } else {
                        javaScriptListPageRemoveRated(sightId);
                    }
                }
            }
        }
    }

    /**
     * Returning false from both keeps the options menu from showing; navigation goes through
     * menuHelper.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
    
    @Override
        public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Each helper injects one line of JavaScript that sets the class of a page element: "fav" and
     * "rate" on content pages, "<id>fav" and "<id>rate" on list items (the ids loadDynamicListPage
     * writes), and "play" for the audio button.
     */
    public void javaScriptContentPageAddFav(){
        appView.loadUrl("javascript: document.getElementById(\"fav\").setAttribute(\"class\", \"kedvencek-gomb_aktiv\");");
    }

    public void javaScriptContentPageRemoveFav(){
        appView.loadUrl("javascript: document.getElementById(\"fav\").setAttribute(\"class\", \"kedvencek-gomb\");");
    }

    public void javaScriptContentPageAddRated(){
        appView.loadUrl("javascript: document.getElementById(\"rate\").setAttribute(\"class\", \"ertekeles-gomb_aktiv\");");
    }

    public void javaScriptContentPageRemoveRated(){
        appView.loadUrl("javascript: document.getElementById(\"rate\").setAttribute(\"class\", \"ertekeles-gomb\");");
    }

    public void javaScriptListPageAddFav(int contentId){
        appView.loadUrl("javascript: document.getElementById(\"" + contentId + "fav\").setAttribute(\"class\", \"kedvencek-gomb_aktiv\");");
    }

    public void javaScriptListPageRemoveFav(int contentId){
        appView.loadUrl("javascript: document.getElementById(\"" + contentId + "fav\").setAttribute(\"class\", \"kedvencek-gomb\");");
    }

    public void javaScriptListPageAddRated(int contentId){
        appView.loadUrl("javascript: document.getElementById(\"" + contentId + "rate\").setAttribute(\"class\", \"ertekeles-gomb_aktiv\");");
    }

    public void javaScriptListPageRemoveRated(int contentId){
        appView.loadUrl("javascript: document.getElementById(\"" + contentId + "rate\").setAttribute(\"class\", \"ertekeles-gomb\");");
    }

    public void javaScriptPlaying(){
        appView.loadUrl("javascript: document.getElementById(\"play\").setAttribute(\"class\", \"stop\");");
    }

    public void javaScriptStop(){
        appView.loadUrl("javascript: document.getElementById(\"play\").setAttribute(\"class\", \"play\");");
    }

    /**
     * Looks the view up while it is still null, so it works whichever lifecycle path calls it
     * first. The header layout must be the content view, or findViewById returns null.
     */
    public void setHighlightVisibility(int visibility){
        if(rlHighlight == null){
            rlHighlight = (RelativeLayout)findViewById(R.id.rl_highlight);
        }
        rlHighlight.setVisibility(visibility);
    }

    public void setContestVisibility(int visibility){
        if(rlContest == null){
            rlContest = (RelativeLayout)findViewById(R.id.rl_contest);
        }
        rlContest.setVisibility(visibility);
    }

    /**
     * Permission checks and requests for the calendar (WRITE_CALENDAR) and for fine location; the
     * results come back through onRequestPermissionsResult under the matching request code.
     */
    private boolean hasCalendarPermission(){
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCalendarPermission(){
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_CALENDAR}, REQUEST_PERMISSION_CALENDAR);
    }

    private boolean hasLocationPermission(){
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);
    }

    /**
     * A granted location permission fetches a location and then runs locationRunnable, so the
     * parked action finds a position. A granted calendar permission inserts the event. A denial
     * does nothing and leaves locationRunnable for the next request to replace.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            case REQUEST_PERMISSION_LOCATION:{
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    new MyMyLocation(MyContentViewActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            locationRunnable.run();
                        }
                    }, null, null);
                }
                break;
            }
            case REQUEST_PERMISSION_CALENDAR:{
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    addToCalendar();
                }
                break;
            }
        }
    }

    /**
     * True only when every item of the game is completed; a game without items counts as
     * completed.
     */
    private boolean isGameCompleted(Game game){
        for(GameItem item: game.getItems()){
            if(!item.isCompleted()){
                return false;
            }
        }

        return true;
    }

    private void contest(){
    }

    /**
     * Saves the state of the current game at the selected level under the player name "Player",
     * when such a state exists.
     */
    private void saveGame(){
        GameState gameState = GameUtil.getInstance().getStateOfGame(mGameId, MyApplicationContext.getSelectedGameLevel());
        if(gameState != null){
            GameUtil.getInstance().saveGame(gameState, "Player", mLang);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings changed (language, font size): the first page again, in the content language.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            mLang = ApplicationContext.getContentLang();
            backToFirstPage();
        }
        if (requestCode != REQUEST_GAME) return;

        // Game screens can be started from a tour page, where mGameId is 0; the tour's game id is
        // used in that case.
        if(mGameId == 0)
        {
            Tour tour = TourDAO.getInstance(this).selectByIdAndLang(mTourId, mLang);
            if (tour != null) mGameId = tour.getGameId();
        }

        Game game = GameDAO.getInstance(this).selectByIdAndLang(mGameId, mLang);
        // Completion is marked for the selected level before the result code is checked, so it
        // also runs for cancelled games.
        GameUtil.getInstance().setItemsCompleted(game, MyApplicationContext.getSelectedGameLevel());

        switch (requestCode){
            case REQUEST_GAME: {
                // The score dialog only appears when the game screen finished successfully.
                if (resultCode == RESULT_OK) {
                    // A completed game shows the score and a level message, and OK saves, clears
                    // the state and refreshes. An unfinished game just refreshes.
                    if(game != null && isGameCompleted(game)){
                        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
                            @Override
                            public void onSend() {
                                MyContentViewActivity.this.saveGame();
                                GameState state = GameUtil.getInstance().getStateOfGame(mGameId, MyApplicationContext.getSelectedGameLevel());
                                GameUtil.getInstance().removeState(state);
                                MyContentViewActivity.this.refreshContent();

                            }

                            @Override
                            public void onNegativeButtonClicked() {
                            }
                        };

                        GameLevel selectedLevel = null;
                        for(GameLevel level : game.getLevels()){
                            if(level.getId() == MyApplicationContext.getSelectedGameLevel()){
                                selectedLevel = level;
                                break;
                            }
                        }

                        GameState gameState = GameUtil.getInstance().getStateOfGame(mGameId, MyApplicationContext.getSelectedGameLevel());
                        // A level with nothing played on it has no state and scores 0.
                        if(gameState == null) gameState = new GameState();
                        String msg = getString(R.string.your_score) + "\n" + gameState.getScore() + "\n\n";
                        String levelMessage = null;
                        if(selectedLevel != null){
                            // The first message range containing the score wins, with both ends
                            // inclusive: with ranges 0–50 and 51–100, a score of 70 picks the
                            // second. No match gives congrat_game_end.
                            for(GameLevel.Message levelMsg : selectedLevel.getMessages()){
                                if(gameState.getScore() >= levelMsg.from && gameState.getScore() <= levelMsg.to){
                                    levelMessage = levelMsg.message;
                                    break;
                                }
                            }
                        }
                        msg += TextUtils.isEmpty(levelMessage) ? getString(R.string.congrat_game_end) : levelMessage;

                        dialog.setQuestion(msg);
                        dialog.show();
                    } else refreshContent();
                }
                break;
            }
        }
    }

    /**
     * Always true, so loadContentData marks every type 2 and 22 list as having GPS coordinates.
     */
    @Override
    public boolean checkIfListItemsHasGpsCoordinates(int type, String category){
        return true;
    }
}
