/*
 * A settings screen that edits content language, auto-update and mobile-data toggles, text size,
 * and push-notification subscription, and starts a manual content update check and event or sight
 * downloads. Most controls write their preference as soon as they change. finish() reports
 * RESULT_OK to the caller when the language was picked, a content update finished, or the stored
 * font size differs from the one read in onCreate. Network work runs in AsyncTasks whose
 * onPostExecute applies results on the UI thread. Downloads unregister the DownloadReceiver that
 * onResume registers, then drive a progress dialog through static Conn send calls.
 */
package hu.jalmetra.aranyhomok.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Adapters.KeyValueAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload2;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.DownloadReceiver;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.ContentUpdateDialog;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.aranyhomok.Adapters.MyKeyValueAdapter;
import hu.jalmetra.aranyhomok.AsyncTasks.SightsDownload;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.MyConn;
import hu.jalmetra.aranyhomok.MyMenuHelper;
import hu.jalmetra.aranyhomok.MyPreferences;
import hu.jalmetra.aranyhomok.R;
import hu.jalmetra.aranyhomok.dialog.ML_BaseDialog;
import hu.jalmetra.aranyhomok.dialog.NetCheckDialog3;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class ActivitySettings extends Activity {
	
	/**
	 * Each box gets its checked and unchecked drawables and a listener in onCreate. Both
	 * cbAutoUpdate and cbAutoEventsUpdate write through Prefs.saveAutoUpdate.
	 */
	MyCheckBox cbAutoUpdate;
	MyCheckBox cbAutoEventsUpdate;
	MyCheckBox cbAutoSightsUpdate;
	MyCheckBox cbYesForMobileData;
	
	Button btnCheckUpdates;
	Button btnDeleteFiles;
	Button btDownloadEvents;
	Button btDownloadSights;
	
	/**
	 * Replaced in onCreate by the available content languages; its size bounds the loop that
	 * preselects the current language.
	 */
	Hashtable<String, String> mContentLangData = new Hashtable<String, String>();
	KeyValueAdapter mContentLangAdapter;
	
	Spinner spinnerLang;
	Locale myLocale;
	String lang;
	
	/**
	 * Created only when a content update starts, and also handed to the receiver; the update's
	 * completion callback dismisses it.
	 */
	DownloadDialog pd;
	DownloadReceiver receiver;
	
	/**
	 * Set by a language selection, by a finished content update, or in finish() when the font size
	 * changed; it picks the result code.
	 */
	boolean isChanged = false;
	/**
	 * Acquired when the user accepts a content update and released by the completion callback or
	 * in onDestroy.
	 */
	PowerManager.WakeLock mWakeLock;
	
	AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Loaded from preferences in onCreate; null means nothing is stored yet, so registration
	 * fetches the list from the server. The background tasks read and assign it off the UI thread.
	 */
	List<PushChannel> savedChannels;
	protected static final String TAG = "ActivitySettings";
	
	boolean isNotificationRegistered;
	TextView tvNotifications;
	/**
	 * Font size read when the screen opened; since changes are saved at once, finish() compares
	 * against this to detect one.
	 */
	int oldFontSize;

	/**
	 * Example: opened at 100 and moved to 120, the stored value no longer matches, so RESULT_OK is
	 * returned even if nothing else changed.
	 */
	@Override
	public void finish() {
		if (oldFontSize != MyPreferences.getFontSize(this)) {
			isChanged = true;
		}
		if(isChanged) {
			setResult(Activity.RESULT_OK);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is created once and registered on every resume, as onPause unregisters it.
		if (receiver == null){
			receiver = new DownloadReceiver();
		}
		// RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts sent by other apps from
		// reaching this receiver; older versions take no flag.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, new IntentFilter("receiver"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, new IntentFilter("receiver"));
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Download starts unregister the receiver themselves, so unregistering here can throw for
		// a receiver that is not registered; the exception is ignored.
		if (receiver != null){
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// The update's wake lock is released on completion; a failed or still running update
		// leaves it held until here.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext.updateLanguage(this);
		setContentView(R.layout.header);
		// May be null when the launching intent carries no "lang" extra; the spinner listener
		// overwrites it on selection.
		this.lang = getIntent().getStringExtra("lang");
		this.isNotificationRegistered = MyPreferences.isPushSubscribed(this);
		LinearLayout layout = findViewById(R.id.layout);
		// The settings layout is inflated into the header layout's container, so header views and
		// settings views share one hierarchy.
		layout.addView(getLayoutInflater().inflate(R.layout.ml_settings, null));
		
		RelativeLayout mlLayout = this.findViewById(R.id.baseLayout);
		new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK, mlLayout, lang);
		
		ImageButton back = findViewById(R.id.btnBack);
		// Only the home button stays active; it opens the first content page for the current
		// language.
		back.setVisibility(View.GONE);
		ImageButton btnHome = findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				backToHomePage();
			}
		});
		
		spinnerLang = findViewById(R.id.spinner_lang);
		mContentLangData = ApplicationContext.getAvailableContentLang();
		mContentLangAdapter = new MyKeyValueAdapter(this, mContentLangData);
		spinnerLang.setAdapter(mContentLangAdapter);
		// With a single available language there is nothing to choose, so the spinner is disabled
		// and both it and its title are hidden.
		spinnerLang.setEnabled(mContentLangAdapter.getCount() > 1);
		findViewById(R.id.lang_title).setVisibility(mContentLangAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
		findViewById(R.id.spinner_lang).setVisibility(mContentLangAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
		spinnerLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's value at the position is a language code; it becomes the content
				// language, and the Locale's language part becomes the app language.
				lang = ((KeyValueAdapter)spinnerLang.getAdapter()).getValue(position);
				myLocale = new Locale(lang);
				ApplicationContext.setContentLang(lang);
				ApplicationContext.setAppLang(myLocale.getLanguage());
				isChanged = true;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Falls back to the first entry and reloads the language from ApplicationContext
				// rather than keeping a stale selection.
				spinnerLang.setSelection(0);
				lang = ApplicationContext.getContentLang();
				myLocale = new Locale(lang);
			}
		});
		
		// Selects the entry whose value equals the current content language; if none matches, the
		// spinner stays at position 0.
		for(int i = 0; i < mContentLangData.size(); i++) {
			if(((KeyValueAdapter)spinnerLang.getAdapter()).getValue(i).equals(ApplicationContext.getContentLang())) {
				spinnerLang.setSelection(i);
				break;
			}
		}
		
		btnCheckUpdates = findViewById(R.id.btnCheckUpdates);
		cbAutoUpdate = findViewById(R.id.cbAutomatedContentUpdate);
		cbAutoUpdate.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
		cbAutoUpdate.setListener(new MyCheckBox.MyCheckBoxListener() {
			@Override
			public void onChecked(boolean isChecked) {
				// Stores the flag both in ApplicationContext and in Prefs.
				ApplicationContext.setAutoUpdateCheck(isChecked);
				Prefs.saveAutoUpdate(ActivitySettings.this, isChecked);
			}
		});
		cbAutoEventsUpdate = findViewById(R.id.cb_events_auto_update);
		cbAutoEventsUpdate.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
		// The events box starts from the same Prefs.isAutoUpdate value that its listener writes.
		cbAutoEventsUpdate.setChecked(Prefs.isAutoUpdate(this));
		
		cbAutoEventsUpdate.setListener(new MyCheckBox.MyCheckBoxListener() {
			@Override
			public void onChecked(boolean isChecked) {
				Prefs.saveAutoUpdate(ActivitySettings.this, isChecked);
			}
		});

		cbAutoSightsUpdate = findViewById(R.id.cb_sights_auto_update);
		cbAutoSightsUpdate.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
		cbAutoSightsUpdate.setChecked(Prefs.isSightsAutoUpdate(this));
		
		cbAutoSightsUpdate.setListener(new MyCheckBox.MyCheckBoxListener() {
			@Override
			public void onChecked(boolean isChecked) {
				Prefs.saveSightsAutoUpdate(ActivitySettings.this, isChecked);
			}
		});
		// Only updates ApplicationContext; the download methods read it when the connection type
		// is mobile data.
		cbYesForMobileData = findViewById(R.id.cbYesForMobileData);
		cbYesForMobileData.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
		cbYesForMobileData.setListener(new MyCheckBox.MyCheckBoxListener() {
			@Override
			public void onChecked(boolean isChecked) {
				ApplicationContext.setUseMobileData(isChecked);
			}
		});
		btnCheckUpdates.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkProjectUpdates();
			}
		});
		cbAutoUpdate.setChecked(ApplicationContext.getAutoUpdateCheck());
		cbYesForMobileData.setChecked(ApplicationContext.isUseMobileData());

		btnDeleteFiles = findViewById(R.id.btnDeleteFiles);
		// The delete action stays wired to its confirmation dialog while the button is hidden.
		btnDeleteFiles.setVisibility(View.GONE);
		btnDeleteFiles.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showConfirmDeleteDialog();
			}
		});

		btDownloadEvents = findViewById(R.id.bt_download_events);
		btDownloadEvents.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadEvents();
			}
		});

		btDownloadSights = findViewById(R.id.bt_download_sights);
		btDownloadSights.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadSights();
			}
		});
		
		/* Get font size */
		oldFontSize = MyPreferences.getFontSize(this);
		// List index equals seek bar progress, and the size for an index is 90 + 10 * index, so
		// index 0 to 3 map to 90, 100, 110 and 120.
		TextView tv90 = findViewById(R.id.tv90);
		TextView tv100 = findViewById(R.id.tv100);
		TextView tv110 = findViewById(R.id.tv110);
		TextView tv120 = findViewById(R.id.tv120);
		final List<TextView> tvList = new ArrayList<TextView>();
		tvList.add(tv90);
		tvList.add(tv100);
		tvList.add(tv110);
		tvList.add(tv120);
		final SeekBar seekBar = findViewById(R.id.seekBar);
		// A maximum of 3 gives the four positions that match the four labels.
		seekBar.setMax(3);

		// Any stored size other than the four steps shows position 0 and highlights the 90 label,
		// but the stored value itself is left as it is.
		switch (oldFontSize) {
		case 90:
			seekBar.setProgress(0);
			tvList.get(0).setTextColor(getResources().getColor(R.color.claret_header));
			break;
		case 100:
			seekBar.setProgress(1);
			tvList.get(1).setTextColor(getResources().getColor(R.color.claret_header));
			break;
		case 110:
			seekBar.setProgress(2);
			tvList.get(2).setTextColor(getResources().getColor(R.color.claret_header));
			break;
		case 120:
			seekBar.setProgress(3);
			tvList.get(3).setTextColor(getResources().getColor(R.color.claret_header));
			break;
		default:
			seekBar.setProgress(0);
			tvList.get(0).setTextColor(getResources().getColor(R.color.claret_header));
		}
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int fontSize;
				// The size is saved only when the finger lifts, so dragging across steps writes
				// once. Progress stays within 0 to 3, so the default branch only covers values
				// outside that range.
				switch (seekBar.getProgress()) {
				case 0:
					fontSize = 90;
					break;
				case 1:

					fontSize = 100;
					break;
				case 2:
					fontSize = 110;
					break;
				case 3:
					fontSize = 120;
					break;
				default:
					fontSize = 100;
				}
				MyPreferences.saveFontSize(ActivitySettings.this, fontSize);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Highlights the label for the new position and resets the other three, so exactly
				// one label is highlighted after any change.
				tvList.get(progress).setTextColor(getResources().getColor(R.color.claret_header));
				for(int i = 0;i < 4;i++) {
					if(i != progress) {
						tvList.get(i).setTextColor(getResources().getColor(R.color.dialog_text));
					}
				}
			}
		});
		
		for(int i = 0;i < tvList.size();i++) {
			final int index = i;
			TextView tv = tvList.get(i);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// setProgress fires onProgressChanged, which highlights this label and dims
					// the other three; a tap is no drag, so the size is saved here.
					seekBar.setProgress(index);
					// For example index 2 saves 90 + 20 = 110, the same value onStopTrackingTouch
					// would store for progress 2.
					MyPreferences.saveFontSize(ActivitySettings.this, 90 + index * 10);
				}
			});
		}
		
		/*
		 * Notification */
		this.savedChannels = MyPreferences.getPushChannels(this);
		
		final MyCheckBox cbNotifications = findViewById(R.id.cbNotifications);
		tvNotifications = findViewById(R.id.tvNotifications);
		// The box and its caption start from the subscribed flag stored in preferences.
		if (!isNotificationRegistered) {
			tvNotifications.setText(getResources().getString(R.string.notifications_if_not_reg));
			cbNotifications.setChecked(false);
		} else {
			tvNotifications.setText(getResources().getString(R.string.notifications_if_reg));
			cbNotifications.setChecked(true);
		}
		
		cbNotifications.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
		cbNotifications.setListener(new MyCheckBox.MyCheckBoxListener() {
			@Override
			public void onChecked(boolean isChecked) {
				// A return value of 0 means no connection. The check is undone with the listener
				// detached, so restoring the previous state does not start another registration
				// round.
				if(Conn.isOnline() == 0) {
					MyApplicationContext.showLittleMessage(ActivitySettings.this, getResources().getString(R.string.msg_internet_need));
					MyCheckBox.MyCheckBoxListener listener = cbNotifications.getListener();
					cbNotifications.setListener(null);
					cbNotifications.setChecked(!isChecked);
					cbNotifications.setListener(listener);
				} else {
					if (isChecked) {
						registerForNotifications();
					} else {
						unRegisterNotifications();
					}
				}
			}
		});
		
		findViewById(R.id.settings_layout_events_part).setVisibility(View.GONE);
		findViewById(R.id.settings_layout_sights_part).setVisibility(View.GONE);
	}
	
	/**
	 * The loop overwrites response per channel, so only the last channel's result decides success.
	 * With no channels response stays false and the failure message is shown.
	 */
	public void registerForNotifications() {
		new AsyncTask<Void, Void, Void>() {
			boolean response;
			
			@Override
			protected Void doInBackground(Void... params) {
				/*
				 * Check if channels are stored already, if not get them from server. 
				 */
				if (savedChannels == null) {
					// Fetched channels are persisted, so later registrations reuse them without
					// calling the server again.
					savedChannels = MyConn.getAllPushChannels();
					MyPreferences.savePushChannels(ActivitySettings.this, savedChannels);
				}
				// Register Device for all saved Push channels by user
				if (savedChannels != null && !savedChannels.isEmpty()) {
					for (PushChannel channel : savedChannels) {
						response = MyConn.registerToChannel(channel, lang);
					}
					
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				String msg = null;
				if (response) {
					// On success the field, the stored flag and the caption all switch to the
					// subscribed state; on failure none of them change.
					isNotificationRegistered = true;
					MyPreferences.setPushSubscribed(ActivitySettings.this, true);
					msg = getResources().getString(R.string.notifications_reg_success);
					tvNotifications.setText(getResources().getString(R.string.notifications_if_reg));
				} else {
					msg = getString(R.string.notifications_reg_failed);
				}
				
				MyApplicationContext.showLittleMessage(ActivitySettings.this, msg);
			}

		}.execute(new Void[]{});
	}
	
	/**
	 * Uses only the channels already held; it never fetches them. With null or empty channels
	 * response stays false and the failure message appears.
	 */
	public void unRegisterNotifications() {
		new AsyncTask<Void, Void, Void>() {
			boolean response;
			
			@Override
			protected Void doInBackground(Void... params) {
				
				if (savedChannels != null && !savedChannels.isEmpty()) {
					for (PushChannel channel : savedChannels) {
						response = MyConn.unRegisterToChannel(channel, lang);
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				String msg = null;

				if (response) {
					isNotificationRegistered = false;
					MyPreferences.setPushSubscribed(ActivitySettings.this, false);
					msg = getResources().getString(R.string.notifications_unreg_success);
					tvNotifications.setText(getResources().getString(R.string.notifications_if_not_reg));
				} else {
					msg = getString(R.string.notifications_unreg_failed);
				}

				MyApplicationContext.showLittleMessage(ActivitySettings.this, msg);
			}
		}.execute(new Void[]{});
	}
	
	
	protected void showConfirmDeleteDialog() {
		
		String yesButton = getResources().getString(R.string.btn_yes);
		String cancelButton = getResources().getString(R.string.btn_cancel);
		ML_BaseDialog dialog = new ML_BaseDialog(this, null, yesButton, cancelButton) {
			
			@Override
			public void onSend() {
				// Files are deleted on the UI thread before the dialog closes.
				deleteFiles();
				dismiss();
			}
			
			@Override
			public void onNegativeButtonClicked() {
				dismiss();
			}
		};
		dialog.setQuestion(getResources().getString(R.string.msg_confirm_delete_files));
		dialog.show();
	}
	
	
	/**
	 * Deletes each collected image path. A database entry is removed only when its file was
	 * deleted, so failed paths stay recorded. An empty list counts as success; a single failure
	 * shows the failure message.
	 */
	protected void deleteFiles() {
		List<String> filesToDelete = DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).collectImgPaths();
		int countNotDeleted = 0;
		for(String path : filesToDelete) {
			File file = new File(path);
			boolean deleted = file.delete();
			if(!deleted) {
				countNotDeleted ++;
			} else {
				DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).delete(path);
			}
			
		}
		String msg = countNotDeleted == 0 ? 
				getResources().getString(R.string.msg_delete_files_successful)
				: getResources().getString(R.string.msg_delete_files_failed);
		MyApplicationContext.showLittleMessage(this, msg);
	}

	/*
	 * Events
	 */

	private void downloadEvents() {
		// Return value 1 starts at once, 2 is mobile data and needs the user's consent or the
		// stored flag, and 0 is no connection. Each start creates the tables, unregisters the
		// receiver, builds the dialog, sends message, title and show, resets the last update time
		// to 0, and closes the dialog from onFinish.
		switch (Conn.isOnline()) {
		case 1:
			try {
				// The events tables are created before the download task starts.
				DatabaseHandler.getInstance(this).open().createEventsTablesIfNeeded();
				try{
					// The receiver may already be unregistered, for example after onPause, so the
					// exception is only logged.
					unregisterReceiver(receiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				new EventsDownloadDialog(this);
				Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_events));
				Conn.sendTitle(getString(R.string.events));
				Conn.sendShow();
				Prefs.saveLastEventUpdate(this, 0);
				NativeEventsDownload eventsDownload = new NativeEventsDownload(this){
					public void onFinish(){
						Conn.sendClose();
					};
				};
				eventsDownload.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:			//mobile data
			// When mobile data is allowed the download starts at once; this branch sends no title,
			// unlike the others.
			if (ApplicationContext.isUseMobileData()) {
				try {
					DatabaseHandler.getInstance(this).open().createEventsTablesIfNeeded();
					try{
						unregisterReceiver(receiver);
					} catch (Exception e) {
						e.printStackTrace();
					}
					new EventsDownloadDialog(this);
					Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_events));
					Conn.sendShow();
					Prefs.saveLastEventUpdate(this, 0);
					NativeEventsDownload eventsDownload = new NativeEventsDownload(this){
						public void onFinish(){
							Conn.sendClose();
						};
					};
					eventsDownload.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The user can open Wi-Fi settings, close the dialog, or download over mobile data
				// anyway.
				NetCheckDialog2 dialog = new NetCheckDialog2(this){
					@Override
					public void onSettings() {
						// This intent action opens the system Wi-Fi network picker.
						startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
					}

					@Override
					public void onExit() {
						this.dismiss();
					}

					@Override
					public void onDownload() {
						try {
							DatabaseHandler.getInstance(ActivitySettings.this).open().createEventsTablesIfNeeded();
							try{
								unregisterReceiver(receiver);
							} catch (Exception e) {
								e.printStackTrace();
							}
							new EventsDownloadDialog(ActivitySettings.this);
							Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_events));
							Conn.sendTitle(getString(R.string.events));
							Conn.sendShow();
							Prefs.saveLastEventUpdate(ActivitySettings.this, 0);
							NativeEventsDownload eventsDownload = new NativeEventsDownload(ActivitySettings.this){
								public void onFinish(){
									Conn.sendClose();
								};
							};
							eventsDownload.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				dialog.setDialogMessage(R.string.msg_mobile_data);
				dialog.show();
			}
			break;
		case 0:			//no internet connection
			// onAgain starts the download without checking connectivity again.
			NetCheckDialog3 dialog = new NetCheckDialog3(ActivitySettings.this){
				@Override
				public void onSettings() {
					startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
				}

				@Override
				public void onAgain() {
					try {
						DatabaseHandler.getInstance(ActivitySettings.this).open().createEventsTablesIfNeeded();
						try{
							unregisterReceiver(receiver);
						} catch (Exception e) {
							e.printStackTrace();
						}
						new EventsDownloadDialog(ActivitySettings.this);
						Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_events));
						Conn.sendTitle(getString(R.string.events));
						Conn.sendShow();
						Prefs.saveLastEventUpdate(ActivitySettings.this, 0);
						NativeEventsDownload eventsDownload = new NativeEventsDownload(ActivitySettings.this){
							public void onFinish(){
								Conn.sendClose();
							};
						};
						eventsDownload.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			dialog.show();
			break;
		default:
			break;
		}
	}

	/*
	 * Sights
	 */

	private void downloadSights() {
		// Same flow as downloadEvents, but with the sights tables, the sights message and title,
		// the last sight update time and SightsDownload; it reuses EventsDownloadDialog.
		switch (Conn.isOnline()) {
		case 1:
			try {
				DatabaseHandler.getInstance(this).open().createSightsTablesIfNeeded();
				try{
					unregisterReceiver(receiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				new EventsDownloadDialog(this);
				Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_sights));
				Conn.sendTitle(getString(R.string.sights));
				Conn.sendShow();
				Prefs.saveLastSightUpdate(this, 0);
				SightsDownload sightsDownload = new SightsDownload(this){
					public void onFinish(){
						Conn.sendClose();
					};
				};
				sightsDownload.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:			//mobile data
			if (ApplicationContext.isUseMobileData()) {
				try {
					DatabaseHandler.getInstance(this).open().createSightsTablesIfNeeded();
					try{
						unregisterReceiver(receiver);
					} catch (Exception e) {
						e.printStackTrace();
					}
					new EventsDownloadDialog(this);
					Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_sights));
					Conn.sendShow();
					Prefs.saveLastSightUpdate(this, 0);
					SightsDownload sightsDownload = new SightsDownload(this){
						public void onFinish(){
							Conn.sendClose();
						};
					};
					sightsDownload.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else{
				NetCheckDialog2 dialog = new NetCheckDialog2(this){
					@Override
					public void onSettings() {
						startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
					}

					@Override
					public void onExit() {
						this.dismiss();
					}

					@Override
					public void onDownload() {
						try {
							DatabaseHandler.getInstance(ActivitySettings.this).open().createSightsTablesIfNeeded();
							try{
								unregisterReceiver(receiver);
							} catch (Exception e) {
								e.printStackTrace();
							}
							new EventsDownloadDialog(ActivitySettings.this);
							Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_sights));
							Conn.sendTitle(getString(R.string.sights));
							Conn.sendShow();
							Prefs.saveLastSightUpdate(ActivitySettings.this, 0);
							SightsDownload sightsDownload = new SightsDownload(ActivitySettings.this){
								public void onFinish(){
									Conn.sendClose();
								};
							};
							sightsDownload.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};				
				dialog.setDialogMessage(R.string.msg_mobile_data);
				dialog.show();
			}
			break;
		case 0:			//no internet
			NetCheckDialog3 dialog = new NetCheckDialog3(ActivitySettings.this){
				@Override
				public void onSettings() {
					startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
				}

				@Override
				public void onAgain() {
					try {
						DatabaseHandler.getInstance(ActivitySettings.this).open().createSightsTablesIfNeeded();
						try{
							unregisterReceiver(receiver);
						} catch (Exception e) {
							e.printStackTrace();
						}
						new EventsDownloadDialog(ActivitySettings.this);
						Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_sights));
						Conn.sendTitle(getString(R.string.sights));
						Conn.sendShow();
						Prefs.saveLastSightUpdate(ActivitySettings.this, 0);
						SightsDownload sightsDownload = new SightsDownload(ActivitySettings.this){
							public void onFinish(){
								Conn.sendClose();
							};
						};
						sightsDownload.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			dialog.show();
			break;
		default:
			break;
		}

	}
	
	
	/**
	 * Only the default project is checked. If the server call throws, contentListSource stays
	 * null, both counts stay 0 and no dialog appears.
	 */
	public void checkProjectUpdates() {
		new AsyncTask<Void, Void, Void>() {
			
			ArrayList<ProjectUpdateData> contentListSource;
			ArrayList<Integer> projectIds;
			
			@Override
			protected void onPreExecute() {
				projectIds = new ArrayList<Integer>();
				projectIds.add(ApplicationContext.getDefaultProject());
			}
			
			@Override
			protected Void doInBackground(Void... voids) {
				try {
					contentListSource = Conn.checkProjectsUpdate(projectIds);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				int countUpdateable = 0, countNotUpdateable = 0;
				if (contentListSource != null ) {
					for (ProjectUpdateData data : contentListSource) {
					 if (data.isUpdateable()) countUpdateable++;
					 else countNotUpdateable++;
					}
				}
				 
				// Both counts can be non-zero, in which case the update dialog and the not-found
				// dialog are both shown.
				if (countUpdateable > 0){
					showContentUpdateDialog(contentListSource);
				}
				
				if (countNotUpdateable > 0) {
					String okButton = getResources().getString(R.string.btn_ok);
					ML_BaseDialog dialog = new ML_BaseDialog(ActivitySettings.this, null, okButton, null) {
						
						@Override
						public void onSend() {
							dismiss();
						}
						
						@Override
						public void onNegativeButtonClicked() {
							dismiss();
						}
					};
					// The message uses the version of the first entry in the list.
					if(!contentListSource.isEmpty()) {
						dialog.setQuestion(String.format(getResources().getString(R.string.msg_content_update_not_found), contentListSource.get(0).getVersion() + ""));
						dialog.show();
					}
				}
			}
		}.execute();
	}
	
	public void showContentUpdateDialog(ArrayList<ProjectUpdateData> data) {
		ContentUpdateDialog dialog = new ContentUpdateDialog(this) {
			@Override
			public void onUpdate() {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// A partial wake lock keeps the CPU running during the download while the screen
				// may be off. getClass() here names the anonymous dialog subclass, which becomes
				// the lock tag.
				mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
				mWakeLock.acquire();
				
				pd = new DownloadDialog(ActivitySettings.this);
				pd.setDialogTitle(ActivitySettings.this.getString(R.string.title_dialog_content_update));
				pd.setMessage(ActivitySettings.this.getString(R.string.msg_downloading));
				pd.show();
				
				// The receiver is given the new dialog; it is registered in onResume, so the
				// update runs while it is registered.
				receiver.setProgressDialog(pd);
				ContentUpdateDownload2 dl = new ContentUpdateDownload2(ActivitySettings.this, new Runnable() {
					
					@Override
					public void run() {
						// On completion the dialog is dismissed, the lock released if held, an
						// events download started and the change flag set.
						pd.dismiss();
						if (mWakeLock.isHeld()) mWakeLock.release();
						downloadEvents();
						isChanged = true;
					}
				});
				dl.execute();
			}
			
			@Override
			public void onLater() {
			}
		};
		if (data != null && !data.isEmpty()) {
			// The first entry's size is divided by 1024, e.g. 2048 becomes 2.0; the update message
			// is looked up by the current language code.
			dialog.setSize(data.get(0).getSize() / (1024f));
			dialog.setUpdateMessage(data.get(0).getUpdateMessages().get(lang));
		}
		dialog.show();
	}

	public void backToHomePage() {
		// The target activity class and the first page ID come from ApplicationContext, the page
		// ID for the current language.
		Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
		intent.putExtra("ContentID", ApplicationContext.getFirstPageId(lang));
		intent.putExtra("PageType", Enums.PageType.ptContent);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// CLEAR_TASK together with NEW_TASK removes the existing back stack, so the content page
		// starts a fresh task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("qrcode_navigated", false);
		startActivity(intent);
	}
}
