/*
 * Builds the slide-over menu for an activity and wires the header buttons around it. On
 * construction it inflates a menu layer and a background layer into the given base layout, hooks
 * the title, menu and back buttons, and prepares menu entries whose runnables start other screens.
 * openMenu rebuilds the entries and shows both layers, closeMenu hides them, and isMenuOpen
 * records which state applies. Touches on the menu's scroll view are read as swipes, and a short
 * tap or a left-to-right swipe closes the menu. The context is cast to Activity throughout, and
 * baseLayout is cast to ViewGroup and must hold the header views.
 */
package hu.jalmetra.aranyhomok;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.aranyhomok.Activity.ActivityAbout;
import hu.jalmetra.aranyhomok.Activity.ActivitySettings;
import hu.jalmetra.aranyhomok.Activity.EventSearchPage;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.SightSearchPage;
import hu.jalmetra.aranyhomok.db.Bean.MyListItem;
import hu.jalmetra.aranyhomok.dialog.ML_BaseDialog;

import java.io.File;
import java.util.ArrayList;

public class MyMenuHelper implements View.OnTouchListener {

	private static final String TAG = MyMenuHelper.class.getSimpleName();

	private static final String LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ml_log.d";
	public boolean isMenuOpen;
	boolean isFavouritePage;
	private int messageCount;

	LinearLayout menu;
	LinearLayout menuBg;
	int menuType;
	Context context;
	Animation collapse, expand;

	Button btnMenu;

	TextView tvCount;

	View baseLayout;
	static final int MIN_DISTANCE = 100;
	String lang;
	private float downX, downY, upX, upY;
	public static final class MenuType {
		public static final int ML_DYNAMICLIST = 1;
		public static final int ML_CONTENTPAGE = 2;
		public static final int ML_MAINPAGE = 3;
		public static final int ML_MAP = 5;
		public static final int ML_BACK = 6;
	}

	/**
	 * Fields are stored before initMenu runs because it reads context, baseLayout and menuType;
	 * createMenuItems then needs context and lang.
	 */
	public MyMenuHelper(Context context, int menuType, View baseLayout, String lang) {
		this.context = context;
		this.baseLayout = baseLayout;
		this.menuType = menuType;
		this.lang = lang;
		initMenu();
		createMenuItems();
	}

	/**
	 * Both layers are inflated with no parent, so their full-size layout params are set by hand
	 * before they are added to baseLayout.
	 */
	public void initMenu() {
		collapse = AnimationUtils.loadAnimation(context, R.anim.menu_anim_collapse);
		expand = AnimationUtils.loadAnimation(context, R.anim.menu_anim_expand);

		menu = (LinearLayout) (((Activity) context).getLayoutInflater()
				.inflate(R.layout.menu, null));

		menuBg = (LinearLayout) (((Activity) context).getLayoutInflater()
				.inflate(R.layout.menu_bg, null));

		menu.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		menuBg.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		((ViewGroup) baseLayout).addView(menuBg);
		((ViewGroup) baseLayout).addView(menu);

		// Both layers start hidden; openMenu is the only method in this class that makes them
		// visible again.
		menuBg.setVisibility(View.GONE);
		menu.setVisibility(View.GONE);

		tvCount = baseLayout.findViewById(R.id.tv_count);
		ScrollView sv = menu.findViewById(R.id.menuScrollView);
		// The helper itself is the touch listener, so every touch inside the scroll view reaches
		// onTouch for swipe detection.
		sv.setOnTouchListener(this);
		sv.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true consumes a back key event that reaches the scroll view; any other
				// key returns false and is passed on.
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});

		TextView tvTitle = baseLayout.findViewById(R.id.tvTitle);
		// On every page except the main page, tapping the title closes an open menu and then jumps
		// to the first page.
		if (menuType != MenuType.ML_MAINPAGE) {
			tvTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isMenuOpen) {
						closeMenu();
					}
					backToFirstPage();
				}
			});
		}

		ImageButton btnMenu = baseLayout.findViewById(R.id.btnMenu);
		// With ML_BACK the header button shows a home icon and goes to the first page instead of
		// toggling the menu.
		if (menuType == MenuType.ML_BACK) {
			btnMenu.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_home));
			btnMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backToFirstPage();
				}
			});
		} else {
			btnMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isMenuOpen)
						closeMenu();
					else
						openMenu();
				}
			});
		}

		// Taps on the menu layer outside its rows close it, since each row installs its own click
		// listener.
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});

		ImageButton btnBack = baseLayout.findViewById(R.id.btnBack);
		// The main page has nothing to go back to, so its back button is hidden.
		if (menuType == MenuType.ML_MAINPAGE)
			btnBack.setVisibility(View.GONE);
		else {
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) context).onBackPressed();
				}
			});
		}
	}

	public void backToFirstPage() {
		Intent intent = new Intent(context, ApplicationContext.getContentViewActivityClass());
		intent.putExtra("ContentID", MyApplicationContext.getFirstPageId(lang));
		intent.putExtra("PageType", Enums.PageType.ptContent);
		// CLEAR_TASK only takes effect together with NEW_TASK; with both, the first page starts as
		// the root of a fresh task and the previous back stack is discarded.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("qrcode_navigated", false);
		context.startActivity(intent);
	}

	public void openMenu() {
		// Rows are rebuilt on each open, so item titles and counts are read again every time the
		// menu appears.
		setMenuButtons();
		menuBg.setVisibility(View.VISIBLE);
		menu.setVisibility(View.VISIBLE);
		isMenuOpen = true;
	}
	public void closeMenu() {
		menu.setVisibility(View.GONE);
		menuBg.setVisibility(View.GONE);
		isMenuOpen = false;
	}

	/**
	 * All eight items are built once in createMenuItems, but setMenuButtons places only settings
	 * and about, and only on the main page.
	 */
	MyListItem sights, tours, events, lists, settings, about, helpItem, games;
	private void createMenuItems() {
		sights = new MyListItem();
		sights.setTitle(context.getString(R.string.sights));
		sights.setDrawable(R.drawable.ic_menu_sights);
		sights.setRunnable(new Runnable() {
			public void run() {
				showSights();
			}
		});

		tours = new MyListItem();
		tours.setTitle(context.getString(R.string.tours));
		tours.setDrawable(R.drawable.ic_menu_tours);
		tours.setRunnable(new Runnable() {
			public void run() {
				showTours();
			}
		});

		events = new MyListItem();
		events.setTitle(context.getString(R.string.events));
		events.setDrawable(R.drawable.ic_menu_events);
		events.setRunnable(new Runnable() {
			public void run() {
				showEvents();
			}
		});

		lists = new MyListItem();
		lists.setTitle(context.getString(R.string.lists));
		lists.setDrawable(R.drawable.ic_menu_lists);
		lists.setRunnable(new Runnable() {
			public void run() {
				showLists();
			}
		});

		settings = new MyListItem();
		settings.setTitle(context.getResources().getString(R.string.menu_settings));
		settings.setDrawable(R.drawable.ic_menu_settings);
		settings.setRunnable(new Runnable() {
			public void run() {
				openSettings();
			}
		});

		about = new MyListItem();
		about.setTitle(context.getResources().getString(R.string.menu_about));
		about.setDrawable(R.drawable.ic_menu_about);
		about.setRunnable(new Runnable() {
			public void run() {
				openAbout();
			}
		});

		helpItem = new MyListItem();
		helpItem.setTitle(context.getResources().getString(R.string.help));
		// Help closes the menu before launching, as settings and about do; sights, tours, events
		// and games leave it open.
		helpItem.setRunnable(new Runnable() {
			public void run() {
				closeMenu();
				help();
			}
		});

		games = new MyListItem();
		games.setTitle(context.getString(R.string.menu_games));
		games.setDrawable(R.drawable.ic_menu_games);
		games.setRunnable(new Runnable() {
			public void run() {
				launchGames();
			}
		});

	}

	/**
	 * For any menu type other than ML_MAINPAGE the layout is cleared and left empty, so the menu
	 * opens with no rows.
	 */
	public void setMenuButtons() {
		LinearLayout layout = menu.findViewById(R.id.menuLayout);
		layout.removeAllViews();
		if(menuType == MenuType.ML_MAINPAGE) {
			addMenuItem(layout, settings);
			addMenuItem(layout, about);
		}
	}

	private void showSights() {
		ArrayList<Integer> categories = new ArrayList<Integer>();
		categories.add(100);
		categories.add(200);
		categories.add(300);
		categories.add(400);

		Intent intent = new Intent(context, SightSearchPage.class);
		intent.putExtra("categories", categories);
		intent.putExtra("lang", lang);
		context.startActivity(intent);
	}

	private void showEvents() {
		Intent intent = new Intent(context, EventSearchPage.class);
		// Unlike sights, which pass a fixed list, events pass every category id returned by the
		// DAO.
		intent.putExtra("categories", EventCategoryDAO.getInstance(context).selectAllIds());
		intent.putExtra("lang", lang);
		context.startActivity(intent);
	}

	private void showLists() {
	}

	private void showTours() {
		// This launch goes through the application context returned by MyApplicationContext rather
		// than the helper's own context.
		Intent intent = new Intent(MyApplicationContext.getAppContext(), MyContentViewActivity.class);
		intent.putExtra("ContentID", MyApplicationContext.getToursListPage(lang));
		intent.putExtra("PageType", Enums.PageType.ptContent);
		MyApplicationContext.getAppContext().startActivity(intent);
	}

	protected void launchGames() {
		Intent i = new Intent(this.context, MyContentViewActivity.class);
		i.putExtra("ContentID", MyApplicationContext.getGameListPage(lang));
		i.putExtra("PageType", Enums.PageType.ptContent);
		context.startActivity(i);
	}

	protected void launchHistoryPage() {
		Intent i = new Intent(this.context, MyContentViewActivity.class);
		i.putExtra("ContentID", MyApplicationContext.getHistoryListPage(lang));
		i.putExtra("PageType", Enums.PageType.ptContent);
		context.startActivity(i);
	}

	protected void launchTouristProvidersPage() {
		Intent i = new Intent(this.context, MyContentViewActivity.class);
		i.putExtra("ContentID", MyApplicationContext.getTouristProvidersListPage(lang));
		i.putExtra("PageType", Enums.PageType.ptContent);
		context.startActivity(i);
	}

	/**
	 * With no saved pages a one-button dialog reports no result; otherwise the favourite page
	 * opens with the saved ids as result_ids and the last-seen page type.
	 */
	protected void openLastSeen() {
		ArrayList<Integer> savedPages = MyPreferences.getSavedPages(this.context);
		if (savedPages.isEmpty()) {
			ML_BaseDialog dlg = new ML_BaseDialog(this.context, null, context.getResources().getString(R.string.btn_ok), null) {
				@Override
				public void onSend() {
					this.dismiss();
				}
				@Override
				public void onNegativeButtonClicked() {}
			};
			dlg.setQuestion(this.context.getResources().getString(R.string.msg_no_result_found));
			dlg.show();
		}
		else {
			Intent i = new Intent(this.context, MyContentViewActivity.class);
			i.putExtra("ContentID", ApplicationContext.getFavouritePageId(lang));
			i.putIntegerArrayListExtra("result_ids", savedPages);
			i.putExtra("PageType", Enums.PageType.ptLastSeen);
			this.context.startActivity(i);
		}
	}

	/**
	 * Each row is inflated from menu_item; clicking it runs the item's runnable.
	 */
	private void addMenuItem(final ViewGroup layout, final MyListItem item) {
		RelativeLayout rl = (RelativeLayout) (((Activity) context)
				.getLayoutInflater().inflate(R.layout.menu_item, null));

		TextView tvTitle = rl.findViewById(R.id.tv_title);
		tvTitle.setText(item.getTitle());
		tvTitle.setTypeface(TypeFaceHandler.getUbuntuRegular(context));

		TextView tvCount = rl.findViewById(R.id.tv_count);
		//--Setting Counter
		if(item.getCount() > 0) {
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(""+item.getCount());
		}
		else {
			tvCount.setVisibility(View.GONE);
		}

		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.getRunnable().run();
			}
		});

		ImageView icon = rl.findViewById(R.id.iv_icon);
		icon.setImageResource(item.getDrawable());
		icon.setVisibility(View.VISIBLE);

		layout.addView(rl);
	}

	/**
	 * These two methods cast context to MyContentViewActivity, so they work only when the helper
	 * belongs to that activity.
	 */
	protected void showMapDialog() {
		closeMenu();
		((MyContentViewActivity)context).contentPageMapHandler();
	}

	protected void share() {
		closeMenu();
		((MyContentViewActivity)context).shareIt();

	}

	private void openSettings() {
		closeMenu();
		Intent intent = new Intent(context, ActivitySettings.class);
		intent.putExtra("lang", lang);
		((Activity)context).startActivityForResult(intent, 1001);
	}

	private void openAbout() {
		closeMenu();
		Intent intent = new Intent(context, ActivityAbout.class);
		intent.putExtra("lang", lang);
		context.startActivity(intent);
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			return true;
		}
		case MotionEvent.ACTION_UP: {
			upX = event.getX();
			upY = event.getY();

			// deltaX is down minus up: a touch going down at 300 and up at 150 gives 150, which
			// exceeds 100 and counts as a right-to-left swipe; down at 150 and up at 300 gives
			// -150, a left-to-right swipe that closes the menu.
			float deltaX = downX - upX;
			float deltaY = downY - upY;

			// swipe horizontal?
			if(Math.abs(deltaX) > MIN_DISTANCE){
				// left or right
				if(deltaX < 0) { this.onLeftToRightSwipe(); return true; }
				if(deltaX > 0) { this.onRightToLeftSwipe (); return true; }
			}
			else {
				// A horizontal move of 100 or less, including a plain tap, closes the menu at
				// once. The vertical check below is reached only in this case, because a longer
				// horizontal move always returns above.
				Log.i("menu", "Swipe was only " + Math.abs(deltaX) + " long horizontally, need at least " + MIN_DISTANCE);
				closeMenu();
			}

			// swipe vertical?
			if(Math.abs(deltaY) > MIN_DISTANCE){
				// top or down
				if(deltaY < 0) {
					// A vertical move over 100 is consumed with true but triggers no action.
					return true; }
				if(deltaY > 0) {
					return true; }
			}
			else {
				Log.i("menu", "Swipe was only " + Math.abs(deltaY) + " long vertically, need at least " + MIN_DISTANCE);
			}

			return false;
		}
		}
		return false;
	}

	private void help() {
		// The help page id comes from the project parameter help_list_page. A missing or empty
		// value does nothing, and a non-numeric value makes parseInt throw NumberFormatException.
		ProjectParam pp = ProjectParamDAO.getInstance(context).selectByKey("help_list_page");
		if (pp != null) {
			String value = pp.getValue();
			if (!Toolkit.isNullOrEmpty(value)) {
				Intent intent = new Intent(context, MyContentViewActivity.class);
				intent.putExtra("ContentID", Integer.parseInt(value));
				// Unlike the other content launches, this intent carries no PageType extra.
				context.startActivity(intent);
			}
		}
	}

	/**
	 * A right-to-left swipe is only logged and leaves the menu open.
	 */
	public void onRightToLeftSwipe() {
		Log.i("menu", "RightToLeftSwipe!");
	}

	public void onLeftToRightSwipe() {
		Log.i("menu", "LeftToRightSwipe!");
		closeMenu();
	}

}
