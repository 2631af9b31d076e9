package hu.jalmetra.aranyhomok.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Pages.CPCalendar;
import hu.jalmetra.EContentViewer.Pages.CPEvent;
import hu.jalmetra.EContentViewer.Pages.CPEventList;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Bean.PageParam;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.PageParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.MyPreferences;
import hu.jalmetra.aranyhomok.Pages.CPGame;
import hu.jalmetra.aranyhomok.Pages.CPNationalValue;
import hu.jalmetra.aranyhomok.Pages.CPNativeEvent;
import hu.jalmetra.aranyhomok.Pages.CPSight;
import hu.jalmetra.aranyhomok.Pages.CPSightList;
import hu.jalmetra.aranyhomok.Pages.CPTour;
import hu.jalmetra.aranyhomok.Pages.CPTourItem;
import hu.jalmetra.aranyhomok.Pages.CPTownList;
import hu.jalmetra.aranyhomok.Pages.MyCPContent;
import hu.jalmetra.aranyhomok.R;
import java.util.ArrayList;

public class MyContentViewActivity extends ContentViewActivity
{
	//	1. A távolság dialógus megjelenítése
	public void contentPageDistanceDialog()
	{
		//	Default érték
		selectedDistance = 10;

		final Dialog dialog = new Dialog(MyContentViewActivity.this);
		// Android requires the title feature to be requested before setContentView, so this call
		// must stay above it.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent background lets the layout's own shape show instead of the default
		// dialog frame.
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

		// Progress 0..2 is used directly as an index into tvList, so the maximum must stay one
		// below the number of labels.
		final SeekBar seekBar = (SeekBar)dialog.findViewById(R.id.seekBar_2);
		seekBar.setMax(2);
		// Setting progress to 0 while it is already 0 does not fire onProgressChanged, and the
		// listener is not attached yet. The first label is therefore highlighted by hand on the
		// next line.
		seekBar.setProgress(0);
		(tvList.get(0)).setTextColor(getResources().getColor(R.color.claret_header));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Maps seek-bar steps to distances: step 0 gives 10, step 1 gives 20, step 2 gives
				// 30.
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
				// The bound of 3 has to match the size of tvList.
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
			// The anonymous listener can only capture a final local, so each label gets its own
			// copy of the loop index.
			final int index = i;
			(tvList.get(i)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tapping a label moves the seek bar, which recolours the labels through
					// onProgressChanged.
					seekBar.setProgress(index);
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
				// A fresh Location's latitude and longitude are both 0, so if the sight or event
				// lookup below returns null, coordinates 0,0 are passed to the next page.
				contentPageLocation = new Location("");
					
				//	Sight
				if (mContent.getType() == 27)
				{
					// Type 27 content is looked up by mSightId, not by mContentId.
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
					// Type 10 content is looked up by eventInstanceId.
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
					// Each checked box appends the categories of one group, so the id order
					// follows the order of these checks, not the order on screen.
					sightCategoryList.addAll(SightCategoryDAO.getInstance(MyContentViewActivity.this).selectAllByGroup(mLang, 100));
				}
				if (chbSzallashelyek.isChecked() == true)
				{
					sightCategoryList.addAll(SightCategoryDAO.getInstance(MyContentViewActivity.this).selectAllByGroup(mLang, 200));
				}
				if (chbSzorakozas.isChecked() == true)
				{
					sightCategoryList.addAll(SightCategoryDAO.getInstance(MyContentViewActivity.this).selectAllByGroup(mLang, 400));
				}
				if (chbVendeglatohelyek.isChecked() == true)
				{
					sightCategoryList.addAll(SightCategoryDAO.getInstance(MyContentViewActivity.this).selectAllByGroup(mLang, 300));
				}
					
				// The id list is rebuilt on every press, so an earlier selection never carries
				// over. Duplicate ids are not removed.
				selectedCategoryIds = new ArrayList<Integer>();
				for (SightCategory sc : sightCategoryList)
				{
					selectedCategoryIds.add(sc.getId());
				}
			
				// Opens the sight list page, filtered by the chosen categories, around this page's
				// coordinates within the selected distance.
				Intent nextActivity = new Intent(MyContentViewActivity.this, ApplicationContext.getContentViewActivityClass());
				nextActivity.putExtra("selected_category_ids", selectedCategoryIds);
				nextActivity.putExtra("ContentID", MyApplicationContext.getSightListPage(mLang));
				nextActivity.putExtra("PageType", Enums.PageType.ptContent);
				nextActivity.putExtra("qrcode_navigated", false);
				nextActivity.putExtra("lat", contentPageLocation.getLatitude());
				nextActivity.putExtra("lng", contentPageLocation.getLongitude());
				nextActivity.putExtra("content_ordering_id", 12345678);
				nextActivity.putExtra("selected_distance", selectedDistance);
				
				startActivity(nextActivity);
				// The dialog is dismissed only after the next activity has been started.
				dialog.dismiss();
			}
		});

		Window dialogWindow = dialog.getWindow();
		// The width is forced to fill the screen once the content is set, and the height wraps the
		// layout.
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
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
	public PageBase loadTourItemPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException
	{
		// A tour item page needs both the content id and the tour item id.
		return new CPTourItem(mContentId, mLang, mTourItemId);
	}
	
	@Override
	protected void loadContentData() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException
	{
		// The log shows the id before the 0 case below replaces it.
		Log.d("MyContentViewActivity", "loadContentData " + mContentId);
		
		PageFactory pageFactory = ApplicationContext.getPageFactory();

		// A content id of 0 means "start from the default project". If no project is found, or its
		// start page is not positive, mContent is left as it was, and the project list page is
		// still built with the id as it stands.
		if (mContentId == 0)
		{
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
				// From here on the project's language replaces the requested one, so every later
				// page lookup in this method uses the project's language.
				if(mProject != null && mProject.getLang() != mLang)
					mLang = mProject.getLang();
			}
			// When the id is negative, mContent is not reloaded here, so this check reads whatever
			// mContent was before the call.
			if (mContent.getType() == 2 || mContent.getType() == 22)
			{
				listItemsHasGpsCoordinates = checkIfListItemsHasGpsCoordinates(mContentId, mLang);
				// Next-page ids are cached per content id, so they are read from the database only
				// the first time that list is opened.
				if (ApplicationContext.parentNextPages.get(mContentId, null) == null) {//ha még nem töltöttem be a hozzátartozó listát
					ArrayList <Integer> parentNextPageIDs = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectNextPageIdsByContentId(mContentId, mLang);
					ApplicationContext.parentNextPages.append(mContentId, parentNextPageIDs);

				}

			}
			
			// The page-id checks come before any content-type check, so a content whose id matches
			// one of these special pages never reaches the type branches below. Keep new id-based
			// pages above the type checks.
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
				mPage = new CPNativeEvent(eventInstanceId, mContentId, mLang);
			}
			else if (mContent.getType() == 10)
			{
				// If the project has no event page (0), the current content is used as the event
				// page.
				int pageId = mProject.getEvent_page();
				if(pageId == 0)
					pageId = mContentId;
				mPage = new CPNativeEvent(eventInstanceId, pageId, mLang);
			}
			else if (mContent.getType() == 11) // naptár
			{
				// The eventListType values -1, 0 to 4, 6 and 7 each pick a page. Any other value
				// falls back to a plain content page.
				if(eventListType == -1)
					mPage = new CPCalendar(mProject.getCalendar_page(), mLang, eventDay);
				else if(eventListType == 0)
					mPage = loadEventListPage();
				else if(eventListType == 2)
					mPage = loadDayEventPage();
				else if(eventListType == 1)
					mPage = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType);
				else if(eventListType == 3)
					mPage = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType, mContentId);
				else if(eventListType == 4) {
					// Same rule as the type 10 branch: a zero event page falls back to the current
					// content id.
					int pageId = mProject.getEvent_page();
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
				walkPageHandler();
			}
			else if (mContent.getType() == 22)
			{
				// The favourite and last-seen page types take priority over the dynamic list for
				// type 22 content.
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
				// The same priority applies to type 2 list content.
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
				// Content with a "town_name" page parameter is shown as a town list. The
				// parameter's value is passed on as the town id.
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
		
	@Override
	public PageBase loadFavouritePage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException
	{
		Log.d("MyContentViewActivity", "loadFavouritePage");
		
		// Favourites are shown as a sight list built from the saved sight ids.
		ArrayList<Integer> sightIds = MyPreferences.getFavouritePages(this);
		return new CPSightList(mContentId, mLang, sightIds, contentOrderingId);
	}
	
	public PageBase loadLastSeenPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException
	{
		Log.d("MyContentViewActivity", "loadLastSeenPage");
		
		// Last-seen pages use the same sight list, built from the saved-pages list.
		ArrayList<Integer> sightIds = MyPreferences.getSavedPages(this);
		return new CPSightList(mContentId, mLang, sightIds, contentOrderingId);
	}
	
}
