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

/**
 * Content screen built on ContentViewActivity. It hosts the Cordova web view inside the header
 * layout, handles this app's native url keywords, and shows result-count dialogs for the list
 * pages.
 */
public class MyContentViewActivity extends ContentViewActivity {

	public static final String TAG = "MyContentViewActivity";
	public static final String KEY_CATEGORY_GROUP = "category_group";
	public static final int LIMIT = 100;
	public static final int ORDERING_TO_PLACE = 12345678;
	public static final int ORDERING_TO_POSITION = 91011121;
	public static final int REQUEST_PERMISSION_LOCATION = 231;
	public static final int REQUEST_PERMISSION_CALENDAR = 232;
	public static final int REQUEST_GAME = 233;
	public static final String KEY_SEARCH_WORD = "search_word";
	public static final String KEY_CITY_ID = "city_id";
	public static final String KEY_CITY_NAME = "city_name";
	public static final String KEY_REGION_IDS = "region_ids";
	public static final String KEY_NATIONAL_VALUE_STORE_NAME = "national_value_Store_name";

	ArrayList<Content> finalList;
	ArrayList<Integer> finalEventList, finalSightList,
			finalTourList, finalNationalValueList, finalGameList;

	public int categoryGroup;
	String searchWord, nationalValueStoreName;
	String eventCityName;
	int cityId;

	private RelativeLayout rlContest, rlHighlight;
	public boolean tooMuch;

	private LinearLayout llPoints;
	private ViewFlipper flipper;
	private Runnable locationRunnable;
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdfWithHour = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	Hashtable<Integer, ArrayList<Content>> orderedListItems = new Hashtable<Integer, ArrayList<Content>>();
	Hashtable<Integer, ArrayList<Integer>> orderedEventListItems = new Hashtable<Integer, ArrayList<Integer>>();
	Hashtable<Integer, ArrayList<Integer>> orderedSightListItems = new Hashtable<Integer, ArrayList<Integer>>();
	
	private ArrayList<Integer> mRegionIds;

	private int selectedImagePosition = 0;
	private boolean fromOrder = false;

    MyMenuHelper menuHelper;
    	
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

		settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        
		init(
				webView,
				new MLCordovaWebViewClient(this, webView),
				new CordovaChromeClient(this, webView));
	}

	/**
	 * Attaches the given clients to the web view in both directions and makes root, holding only
	 * the web view, the whole content view.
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

		// Weight 1.0 lets the web view take the remaining space of a LinearLayout parent.
		appView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
		// Overscroll is turned off only when the DisallowOverscroll property is true and the
		// platform is Gingerbread or newer, where setOverScrollMode exists.
		if (getBooleanProperty("DisallowOverscroll", false)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				appView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
		}
		// The web view starts invisible; nothing in this method shows it.
		appView.setVisibility(View.INVISIBLE);

		root.addView(appView);
		setContentView(root);

		cancelLoadUrl = false;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
	
	@Override
	public void myPostExecute() {
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// This replaces the root set in init(), so every findViewById below resolves against
		// R.layout.header.
		setContentView(R.layout.header);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		
		try{
			// A view can have only one parent, so appView must leave root before it joins the
			// header layout. A failure here is only logged, and the web view stays where it was.
			root.removeView(appView);
			layout.addView(appView);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		rlContest = (RelativeLayout) findViewById(R.id.rl_contest);
		rlHighlight = (RelativeLayout) findViewById(R.id.rl_highlight);

		flipper = (ViewFlipper) findViewById(R.id.flipper);
		llPoints = (LinearLayout) findViewById(R.id.ll_points);

		if (mContent != null
				&& mContent.getId() == MyApplicationContext
						.getFirstPageId(mLang)) {
			
			// The highlighted events are read on the main thread; only decoding their images moves
			// to the background task.
			final ArrayList<Event> hEvents = EventDAO.getInstance(this)
					.selectValidHighlightedEvents(mLang);
			EventDAO.getInstance(this).selectValidContestEvents(mLang);

			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					if (hEvents != null) {
						for (Event event : hEvents) {
							ArrayList<EventImage> imgs = EventImageDAO
									.getInstance(MyContentViewActivity.this)
									.selectImagesOfEvent(event.getEventId());
							// Only the first image of each event becomes its highlight image.
							// Events without images get none, and a decode failure is logged and
							// skipped.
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

		RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);

		// Types 28, 11, 27 and 10, and every other page except the first page, use mode 6; only
		// the first page uses 3. When mContent is null, no menu helper is created.
		if(mContent != null){
	        if(mContent.getType()==28 || mContent.getType()==11){
	        		menuHelper = new MyMenuHelper(this, 6,baseLayout, mLang);
	        } else if(mContent.getType()==27 || mContent.getType()==10) {
	        		menuHelper = new MyMenuHelper(this, 6,baseLayout, mLang);
	        } else {
	        	   if(mContentId == ApplicationContext.getFirstPageId(mLang))
	        		   menuHelper = new MyMenuHelper(this, 3,baseLayout, mLang);
	        	   else      		   
	        		   menuHelper = new MyMenuHelper(this, 6,baseLayout, mLang);
	        }
		}
               
        List<PushChannel> pushChannels = MyPreferences.getPushChannels(this);
        // Channels and rated pages are fetched only when no channels are stored yet and
        // Conn.isOnline() is non-zero. Once channels are saved, later launches skip this block.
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
        				if (channels != null) {
        					// Registration runs on a new thread to keep network work off the main
        					// thread. Only the first channel is registered, and an empty list
        					// registers nothing.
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
        
        if (mContent.getType() == 1) {
        	// Only these five category groups record the page, both as a page with a category
        	// group and as a plain page.
        	if (categoryGroup == 4 || categoryGroup == 100 || categoryGroup == 400 || categoryGroup == 200 || categoryGroup == 300) {
				MyPreferences.savePageWithCategoryGroup(this, mContentId);
				MyPreferences.savePage(this, mContentId);
        	}
        }
        if (mContent.getType() == 27) {
			// Type 27 pages are saved by sight id rather than by content id.
			MyPreferences.savePage(this, mSightId);
        }
        
        if (mContent.getType() == 11) {
        	if (finalEventList != null && !finalEventList.isEmpty()) {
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
        		// A null or empty event list shows a no-result dialog whose OK button also
        		// finishes this activity. A non-empty list only warns when tooMuch is set. The
        		// same rule repeats below for type 22, the sight list page and the national value
        		// list page.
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
	
	@Override
	public void getIntentExtras() {
		// The superclass reads its extras first; the fields below add the keys specific to this
		// screen.
		super.getIntentExtras();
		categoryGroup = getIntent().getIntExtra(KEY_CATEGORY_GROUP, 0);
		// Zero means the extra was absent. The group then comes from the content-category lookup
		// by mContentId, which is used only after super.getIntentExtras() has run.
		if (categoryGroup == 0) {
			categoryGroup = ContentCategoryDAO.getInstance(
					ApplicationContext.getAppContext())
					.selectCategoryGroupByContentId(mContentId);
		}
		searchWord = getIntent().getStringExtra(KEY_SEARCH_WORD);
		cityId = getIntent().getIntExtra(KEY_CITY_ID, 0);
		eventCityName = getIntent().getStringExtra(KEY_CITY_NAME);
		// This is null when the extra is absent, as are the string extras above; cityId defaults
		// to 0.
		mRegionIds = getIntent().getIntegerArrayListExtra(KEY_REGION_IDS);
		nationalValueStoreName = getIntent().getStringExtra(KEY_NATIONAL_VALUE_STORE_NAME);
	}
	
	@Override
	public void walkPageHandler() {
		Intent i = new Intent(MyContentViewActivity.this,
				AranyhomokGpxActivity.class);
		i.putExtra("content_id", mContentId);
		i.putExtra("lang", mLang);
		startActivity(i);
		// Finishing here means that going back from the GPX screen does not return to this page.
		finish();
	}
	
	/**
	 * Dispatches the native url keywords this app handles; any other url goes to the superclass.
	 */
	@Override
	public void createWithNative(String url) {
		if (url.startsWith("search_page_native#")) {
			// For example, "search_page_native#3,17" becomes "3,17" and then subcategory ids [3,
			// 17]. A non-numeric part makes Integer.parseInt throw NumberFormatException.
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
			if (hasCalendarPermission()) {
				addToCalendar();
			} else {
				requestCalendarPermission();
			}
			
		} else if (url.equalsIgnoreCase("search_games")) {
			launchGames();
			
		} else if (url.startsWith("contest")) {
			// This keyword is matched by prefix, so any url starting with "contest" lands here.
			// The other keywords must match the whole url, ignoring case.
			contest();
			
		} else if (url.equalsIgnoreCase("show_gallery")) {
			// The first non-zero id in this order picks the gallery, so a page with both a sight
			// id and a tour id shows the sight's. If every id is zero, nothing opens.
			if (mSightId != 0) {
				showGallery(mSightId, 11);
			} else if (eventInstanceId != 0) {
				showGallery(eventInstanceId, 13);
			} else if (mTourId != 0) {
				showGallery(mTourId, 15);
			} else if (mNationalValueId != 0) {
				showGallery(mNationalValueId, 14);
			} else if (mTourItemId != 0) {
				showGallery(mTourItemId, 16);
			}
		} else {
			super.createWithNative(url);
		}
	}

	/**
	 * The launch is wrapped in MyApplicationContext.doWithNetOnly, which decides whether the
	 * Runnable runs. The id, gallery type and page language travel as extras.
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

	private void addToCalendar() {
		MyEvent me = new MyEvent();
		EventInstance ei = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
		// The event instance holds the event id as a string, so it is parsed before the event
		// lookup.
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
		// This overwrites the address set above with "city, address", e.g. "CityA, Street 1". The
		// formatted timestamp is used only for the log line.
		me.setAddress(params.getCity() + ", " + params.getAddress());
		
		Log.d(TAG, "timestamp: " + timestamp);
		
		CalendarHandler.insertWithIntent(this, me);
    }
	
	@Override
	public void createWithEventContent(int id) {
		Log.d(TAG, String.format(">>>>> createWithEventContent(%s)", id));
		EventInstance instance = EventInstanceDAO.getInstance(this).getEventInstanceById(id);
		Intent intent = new Intent(this, MyContentViewActivity.class);
		// The page id is taken for the application-wide language, while the sibling methods use
		// mLang. The EventID extra carries the id read back from the loaded instance.
		intent.putExtra("ContentID",MyApplicationContext.getEventPageId(MyApplicationContext.getAppLang()));
		intent.putExtra("PageType",Enums.PageType.ptContent);
		intent.putExtra("EventID" ,instance.getEventInstanceId());
		startActivity(intent);	
	}
	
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
	
	@Override
	public void createWithTourItemContent(int id) {
		Log.d(TAG, String.format(">>>>> createWithTourItemContent(%s)", id));
		Intent intent = new Intent(this, MyContentViewActivity.class);
		intent.putExtra("ContentID", MyApplicationContext.getTourItemPage(mLang));
		intent.putExtra("PageType",Enums.PageType.ptContent);
		intent.putExtra("TourIteId", id);
		// NO_HISTORY keeps the tour item page out of the back stack, so it is dropped once the
		// user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}
}
