package hu.jalmetra.aranyhomok.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Bean.PageParam;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.PageParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.MyMenuHelper;
import hu.jalmetra.aranyhomok.R;
import hu.jalmetra.aranyhomok.Util.MyMyLocation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class MyContentViewActivity extends ContentViewActivity {

	ArrayList<Integer> finalSightList;
	/**
	 * Keyed by ordering id; listPageMapHandler reads the entry for contentOrderingId.
	 */
	Hashtable<Integer, ArrayList<Content>> orderedListItems = new Hashtable();
	Hashtable<Integer, ArrayList<Integer>> orderedEventListItems = new Hashtable();


	@Override
	public void showOnMap(final int eventPageId) {

		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.dialog_contentpagemap);

		final MyCheckBox b1 = (MyCheckBox) d.findViewById(R.id.rb_map);
		final MyCheckBox b2 = (MyCheckBox) d.findViewById(R.id.rb_route);

		// Tags 1 and 2 are the switch cases in the OK handler: 1 opens the map, 2 opens the route
		// planner.
		b1.setTag(1);
		b2.setTag(2);

		final ArrayList<MyCheckBox> myRadioButtons = new ArrayList<>();
		myRadioButtons.add(b1);
		myRadioButtons.add(b2);

		// The two checkboxes act as a radio group: a click checks the clicked one and unchecks the
		// other.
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

		// The map option is preselected, so OK without a click opens the map.
		myRadioButtons.get(0).setChecked(true);

		Button btnOk = (Button) d.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Stays 0 if nothing is checked; the switch then matches no case and the dialog
				// just closes.
				int selectedType = 0;

				// get selected radio
				for (MyCheckBox rb : myRadioButtons) {
					if (rb.isChecked()) {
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
						i.putExtra("map_type", 4);
						i.putExtra("coord_id", eventPageId);

						MyApplicationContext.doWithNetOnly(MyContentViewActivity.this, new Runnable() {
							@Override
							public void run() {
								startActivity(i);

							}
						}, "");

					break;
					}
					case 2: {
						showOnRoutePlannerToCoordinates(eventPageId);
					}
				}

				// Dismissed after every choice, including the route case, which has no break
				// because it is last.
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


		// Set after setContentView so the dialog spans the full width and wraps its height.
		d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


		d.show();

	}

	@Override
	public void showOnRoutePlannerToCoordinates(final int idContent) {
		Log.d("MyContentViewActivity", "open on google maps");

		// With permission, the route opens once MyMyLocation has fetched a first position. Without
		// it, this branch only stores the same flow in locationRunnable, replacing any earlier
		// one; it does not request permission itself.
		if (hasLocationPermission()) {
			// already have permission, proceed with location
			Runnable afterFirstLocationFetch = new Runnable() {
				@Override
				public void run() {
					// navigate from current to selected
					// get selected coords and navigate with google
					Intent intent = new Intent(Intent.ACTION_VIEW);
					GpsCoordinates selected = null;

					// For type 10 the target comes from the current eventInstanceId, and idContent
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
						selected = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectById(idContent);
					}

					// saddr is the current position from the static MyMyLocation.myLocation filled
					// by the fetch, and daddr is the target. FLAG_ACTIVITY_NEW_TASK is required
					// because the intent is started from the application context, not from an
					// Activity.
					intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + MyMyLocation.myLocation.getLatitude() + "," + MyMyLocation.myLocation.getLongitude() + "&daddr=" + selected.getGpsLat() + "," + selected.getGpsLng()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ApplicationContext.getAppContext().startActivity(intent);
				}
			};

			new MyMyLocation(this, afterFirstLocationFetch, null, null);
		} else {
			// no permission yet: keep the flow for later
			locationRunnable = new Runnable() {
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
						selected = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectById(idContent);
					}
					intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + MyMyLocation.myLocation.getLatitude() + "," + MyMyLocation.myLocation.getLongitude() + "&daddr=" + selected.getGpsLat() + "," + selected.getGpsLng()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ApplicationContext.getAppContext().startActivity(intent);
				}
			};
		}
	}

	@Override
	public void contentPageMapHandler() {

		final Intent i = new Intent(MyContentViewActivity.this, MyLeafletMapActivity.class);
		i.putExtra("proj", mProject.getId());
		i.putExtra("lang", mLang);


		final ArrayList<Integer> params = new ArrayList<>();

		// Event pages map as type 5 and sight pages as type 8; other pages map as type 3 with
		// their own id. If the event or sight is not found, no map_type is put.
		if (mContentId == MyApplicationContext.getEventPageId(mLang)) {
			// event page
			EventInstance eventInstanceById = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
			Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstanceById.getEventId()), mLang);
			if (event != null) {
				i.putExtra("map_type", 5);
				i.putExtra("eventId", event.getEventId());
				i.putExtra("event_instance_id", eventInstanceId);
			}
		} else if (mContentId == MyApplicationContext.getSightPage(mLang)) {
			// sight page
			Sight sight = SightDAO.getInstance(this).selectByIdAndLang(mSightId, mLang);
			if (sight != null) {
				i.putExtra("map_type", 8);
				i.putExtra("sightId", sight.getId());
			}
		} else {
			// normal page
			params.add(mContentId);
			i.putExtra("map_type", 3);
			i.putExtra("ids", params);
		}

		MyApplicationContext.doWithNetOnly(this, new Runnable() {
			@Override
			public void run() {
				startActivity(i);
			}
		}, "");
	}

	@Override
	public void createWithMap(final int eventPageId) {

		// A non-zero id shows that specific content. With 0, the page kind decides; content types
		// not listed here open nothing.
		if (eventPageId != 0) {
			Content content = ContentDAO.getInstance(getApplicationContext()).selectByPriKey(eventPageId, mLang);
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

	@Override
	public void showOnRoutePlanner(final int index) {
		Log.d("MyContentViewActivity", "open on google maps");

		new MyMyLocation(this, new Runnable() {
			@Override
			public void run() {
				// navigate from current to first of page
				// get gps coords for page id and navigate with google
				Intent intent = new Intent(Intent.ACTION_VIEW);
				GpsCoordinates first = null;

				// For type 27, index is read as a sight id; otherwise it is a content id, and the
				// first coordinate of that content is used. If the sight is not found, first stays
				// null.
				if (mContent.getType() == 10) {
					// Get coordinates
					first = new GpsCoordinates();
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

				intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + MyMyLocation.myLocation.getLatitude() + "," + MyMyLocation.myLocation.getLongitude() + "&daddr=" + first.getGpsLat() + "," + first.getGpsLng()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationContext.getAppContext().startActivity(intent);
			}
		}, null, null);
	}

	@Override
	public void listPageMapHandler() {
		final Intent i = new Intent(this, MyLeafletMapActivity.class);
		i.putExtra("proj", mProject.getId());
		i.putExtra("lang", mLang);

		// An empty event list still opens the map, just without "ids". Empty sight lists and empty
		// content lists return without starting anything.
		if (mContentId == MyApplicationContext.getEventListPageId(mLang)) {
			i.putExtra("map_type", 6);
			ArrayList<Integer> strings = orderedEventListItems.get(contentOrderingId);

			if (strings != null && !strings.isEmpty()) {
				i.putExtra("ids", strings);
			}
		} else if (mContentId == MyApplicationContext.getSightListPage(mLang)) {
			i.putExtra("map_type", 7);
			if (finalSightList != null && finalSightList.size() > 0) {
				i.putExtra("ids", finalSightList);
			} else {
				return;
			}
		} else {
			// A page with a "town_name" param shows the sights of that town, filtered to the
			// categories of group 100, as map_type 7.
			PageParam pp = PageParamDAO.getInstance(this).selectByKey(mContentId, "town_name");
			if (pp != null) {
				i.putExtra("map_type", 7);

				ArrayList<Integer> sightCategoryIds = SightCategoryDAO.getInstance(getContext()).selectAllIdsByGroup(mLang, 100);
				ArrayList<Integer> sightList = SightDAO.getInstance(getContext()).selectSightIdsByCity(mLang, pp.getValue(), sightCategoryIds);
				if (sightList != null && sightList.size() > 0) {
					i.putExtra("ids", sightList);
				} else {
					return;
				}

			} else {
				i.putExtra("map_type", 2);
				ArrayList<Integer> listIds = new ArrayList<>();

				// Falls back to the default ordering when the current ordering has no cached list.
				ArrayList<Content> contentArrayList = orderedListItems.get(contentOrderingId);
				if (contentArrayList == null) {
					contentArrayList = orderedListItems.get(MyApplicationContext.getDefaultOrdering(mLang));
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


	@Override
	public void linkParent() {
		super.linkParent();
		EventInstance eventInstanceById = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
		Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstanceById.getEventId()), mLang);
		// A parentId of 0 means the event has no parent, and nothing is opened.
		int parentId = EventParamsDAO.getInstance(this).selectByEventId(event.getEventId()).getParentId();

		if (parentId == 0) {
			return;
		}

		// Siblings are all instances sharing the same parent, including this one if it has that
		// parent.
		ArrayList<Integer> idArray = EventInstanceDAO.getInstance(this).selectEventInstancesByParentId(parentId);


		// open the event list page with the sibling instances
		final Intent i = new Intent(this, MyContentViewActivity.class);
		// Reopens this activity as the event list page, restricted to the ids in "siblingIds".
		i.putExtra("ContentID", MyApplicationContext.getEventListPageId(mLang));
		i.putIntegerArrayListExtra("siblingIds", idArray);
		i.putExtra("sibling", true);
		startActivity(i);
	}

	@Override
	public void linkChildren() {
		super.linkChildren();
		EventInstance eventInstanceById = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
		Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstanceById.getEventId()), mLang);
		EventParamsDAO.getInstance(this).selectByEventId(event.getEventId());

		// Children are the instances whose parent id is this event's id.
		ArrayList<Integer> idArray = EventInstanceDAO.getInstance(this).selectEventInstancesByParentId(event.getEventId());


		// open the event list page with the child instances
		final Intent i = new Intent(this, MyContentViewActivity.class);
		i.putExtra("ContentID", MyApplicationContext.getEventListPageId(mLang));
		i.putIntegerArrayListExtra("siblingIds", idArray);
		i.putExtra("sibling", true);
		startActivity(i);
	}


	@Override
	public void linkNavigation() {
		// The flow is kept in locationRunnable so it can be run again later. It runs at once only
		// when permission is already granted.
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
							TourItem ti = MyApplicationContext.getSelectedTourItem();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + MyLocation.myLocation.getLatitude() + "," + MyLocation.myLocation.getLongitude() + "&daddr=" + ti.getLatitude() + "," + ti.getLongitude()));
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

	@Override
	public void audioHandler(int contentId) {
		startPlaying();
	}

	@Override
	public void playAudio() {
		Log.d("MyContentViewActivity", "playAudio");
		// Created once and reused; this activity receives the prepared and completion callbacks.
		if(mMPlayer == null) {
			mMPlayer = new MediaPlayer();
			mMPlayer.setOnPreparedListener(this);
			mMPlayer.setOnCompletionListener(this);
		}


		// MediaPlayer accepts setDataSource only in the Idle state, so stop() is followed by
		// reset() to let the next tap load the file again. A tap while playing only stops; it
		// never restarts.
		if(mMPlayer.isPlaying()) {
			mMPlayer.stop();
			mMPlayer.reset();
			javaScriptStop();
		}else{

			// For example, audio id 42 resolves to <appPath>/<defaultProject>/files/42.mp3.
			String path = ApplicationContext.getAppPath() + File.separator + ApplicationContext.getDefaultProject() +
					File.separator + "files" + File.separator;

			File file = new File(path + mContent.getAudioId() +".mp3");
			// check: if it exists --> play

			if(file.exists()) {
				try{
					mMPlayer.setDataSource(file.getAbsolutePath());
					mMPlayer.prepare();
					mMPlayer.start();
					javaScriptPlaying();
				}
				catch (IllegalArgumentException e){
					e.printStackTrace();
				}
				catch(IllegalStateException i){
					i.printStackTrace();
				}
				catch (IOException ee){
					ee.printStackTrace();
				}
			}
			else{
				audioDownloadDialog();

			}
		}
	}

	private void audioDownloadDialog(){
		String app_name = getResources().getString(R.string.application_name);
		String ok_text = getResources().getString(R.string.btn_settings);
		String cancel_text = getResources().getString(R.string.btn_cancel);
		BaseDialog base_dialog = new BaseDialog(this, app_name, ok_text, cancel_text) {
			@Override
			public void onSend() {
				// The positive button, labelled with btn_settings, opens MyProjectActivity on tab
				// 1.
				Intent i = new Intent(MyContentViewActivity.this, MyProjectActivity.class);
				i.putExtra("activetab", 1);
				MyContentViewActivity.this.startActivity(i);
			}

			@Override
			public void onNegativeButtonClicked() {
				this.dismiss();
			}
		};
		base_dialog.setPositiveButtonColor(getResources().getColor(R.color.dialog_button));
		base_dialog.setNegativeButtonColor(getResources().getColor(R.color.dialog_button));
		base_dialog.setHeaderColor(getResources().getColor(R.color.dialog_header));
		String ask = getResources().getString(R.string.msg_audio_not_found);
		base_dialog.setQuestion(ask);
		base_dialog.show();
	}

	MyMenuHelper menuHelper;
	@Override
	public void backToFirstPage() {

		// Closes an open side menu before returning to the first page.
		if (menuHelper.isMenuOpen) {
			menuHelper.closeMenu();
		}

		super.backToFirstPage();
	}

	@Override
	public void onBackPressed() {
		// Handle back button press
		if (menuHelper != null && menuHelper.isMenuOpen) {
			Log.d("MyContentViewActivity", "closing menu...");
			menuHelper.closeMenu();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Deferred location flow, replaced by linkNavigation and by showOnRoutePlannerToCoordinates
	 * when permission is missing.
	 */
	private Runnable locationRunnable;

}
