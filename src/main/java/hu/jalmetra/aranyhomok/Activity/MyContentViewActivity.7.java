package hu.jalmetra.aranyhomok.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.tinymission.rss.SpinnerDialog;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.SchematicMapActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.Util.TourUtil;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentMetaDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.MyPreferences;
import hu.jalmetra.aranyhomok.R;
import hu.jalmetra.aranyhomok.dialog.ML_BaseDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class MyContentViewActivity extends ContentViewActivity {

	private SimpleDateFormat sdf            = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdfWithHour    = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private String getMessageFromSight() {
		String result = "";
		Sight sight = SightDAO.getInstance(this).selectByIdAndLang(mSightId, mLang);
		if(sight != null) {
			String name = sight.getName();
			String address = sight.getCity() + ", " + sight.getAddress();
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
			String address = tour.getCity() + ", " + tour.getAddress();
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

	private String getMessageFromNationalValue() {
		String result = "";
		NationalValue nationalValue = NationalValueDAO.getInstance(this).selectByIdAndLang(mNationalValueId, mLang);
		if(nationalValue != null) {
			String name = nationalValue.getName();
			String address = nationalValue.getCity() + ", " + nationalValue.getAddress();
			if(!Toolkit.isNullOrEmpty(name)) result = name + "\n";
			if(!Toolkit.isNullOrEmpty(address)) result += address + "\n";
		}
		return result;
	}

	private String getMessageFromEvent() {
		String result = "";

		EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
		// The event instance must exist and its event id must be a numeric string. Otherwise
		// parseInt or the dereference throws before any text is built.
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
			// The city is only printed as a prefix of the address. A city without an address is
			// left out.
			if(!Toolkit.isNullOrEmpty(city)) result += city + ", ";
			result += address + "\n";
		}
		if(!Toolkit.isNullOrEmpty(web))      result += web + "\n";

		Calendar mCal1 = Calendar.getInstance();
		Calendar mCal2 = Calendar.getInstance();
		// getStart and getEnd go to Date(long), so they are read as milliseconds since the epoch.
		Date mDate1 = new Date(eventInstance.getStart());
		Date mDate2 = new Date(eventInstance.getEnd());
		mCal1.setTime(mDate1);
		mCal2.setTime(mDate2);

		// The dates are compared by year, month and day of month in the device's default time
		// zone, so two instants on one calendar day count as the same day even if they are hours
		// apart.
		boolean sameDay = mCal1.get(Calendar.YEAR) == mCal2.get(Calendar.YEAR)
				&& mCal1.get(Calendar.MONTH) == mCal2.get(Calendar.MONTH)
				&& mCal1.get(Calendar.DAY_OF_MONTH) == mCal2.get(Calendar.DAY_OF_MONTH);
		// ha megegyeznek csak a nap/ho/ev
		if(sameDay) {
			// Only the time part of the end is kept. An end of "18:00" gives "yyyy-MM-dd 16:00 -
			// 18:00", and an end at exactly midnight drops the " - " and the end time entirely.
			final StringTokenizer tokens = new StringTokenizer(sdfWithHour.format(mDate2), " ");
			tokens.nextToken();
			String end = tokens.nextToken();
			end = end.replace("00:00", "");
			// A start at midnight shows just the date, which is how all-day events appear without
			// a clock time.
			String start =  sdfWithHour.format(mDate1).replace(" 00:00", "");
			result += start + (end.length() > 0 ? " - " + end : "") + "\n";
		} else {
			// Mas napok
			result += sdf.format(mDate1) + " - " + sdf.format(mDate2) + "\n";
		}

		for(String phone : phoneNumbers) {
			if(!Toolkit.isNullOrEmpty(phone)) result += phone + "\n";
		}
		for(String email : emails) {
			if(!Toolkit.isNullOrEmpty(email)) result += email + "\n";
		}
		return result;
	}

	private String getEmailSubject() {
		String subject = "";
		String title   = ContentMetaDAO.getInstance(ApplicationContext.getAppContext()).getValueByContentIdAndKey(mContentId, "title", mLang);

		// The content meta "title" fills the subject template. A missing title is passed to
		// String.format unchanged.
		subject = String.format(getResources().getString(R.string.email_subject), title);

		return subject;
	}

	private String getEmailMessageFromContentMeta() {
		String eMail = "";

		Sight sight = SightDAO.getInstance(this).selectByIdAndLang(mSightId, mLang);
		if(sight != null) {
			String name = sight.getName();
			String address = sight.getAddress();
			List<String> phones = sight.getPhones();
			List<String> emails = sight.getEmails();
			// The first category decides the wording of the intro sentence. An id other than 4,
			// 100, 200, 300 or 400 leaves the phrase empty, and an empty category list throws
			// here.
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

			// The category phrase fills the placeholder of the start text, so the same template
			// serves sights and events.
			String content  = String.format(getResources().getString(R.string.email_content_start) + "<br /><br />", megPedigAzE);

			if(!Toolkit.isNullOrEmpty(name))    content += "<b>" + getResources().getString(R.string.email_megnevezes) + "</b> " + name + "<br /><br />";

			// The displayed category is the second entry, so the sight needs at least two
			// categories.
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

		Calendar mCal1 = Calendar.getInstance();
		Calendar mCal2 = Calendar.getInstance();
		Date mDate1 = new Date(eventInstance.getStart());
		Date mDate2 = new Date(eventInstance.getEnd());
		mCal1.setTime(mDate1);
		mCal2.setTime(mDate2);

		boolean sameDay = mCal1.get(Calendar.YEAR) == mCal2.get(Calendar.YEAR)
				&& mCal1.get(Calendar.MONTH) == mCal2.get(Calendar.MONTH)
				&& mCal1.get(Calendar.DAY_OF_MONTH) == mCal2.get(Calendar.DAY_OF_MONTH);

		content += "<b>" + getString(R.string.email_date) + "</b>: ";
		// ha megegyeznek csak a nap/ho/ev
		if(sameDay) {
			// This uses the same same-day rule as the plain-text message. A start and end of 00:00
			// on one day show only the date.
			final StringTokenizer tokens = new StringTokenizer(sdfWithHour.format(mDate2), " ");
			tokens.nextToken();
			String end = tokens.nextToken();
			end = end.replace("00:00", "");
			String start =  sdfWithHour.format(mDate1).replace(" 00:00", "");
			content += start + (end.length() > 0 ? " - " + end : "");
		} else {
			// Mas napok
			content += sdf.format(mDate1) + " - " + sdf.format(mDate2);
		}
		content += "<br><br>";

		// The label is written once, and each non-empty phone follows on its own line. An empty
		// list writes neither the label nor any numbers.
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

	@Override
	public void downloadTour(final int mTourId) {
		// The lookup, the registration and the dialog all run only through doWithCheckNetDialog.
		MyApplicationContext.doWithCheckNetDialog(MyContentViewActivity.this, new Runnable() {
			@Override
			public void run() {
				final Tour tour = TourDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(mTourId, mLang);

				// The tour is registered as soon as it is found, before the user confirms the
				// download dialog.
				if(tour != null) ApplicationContext.addTour(mTourId);

				if(tour != null) {
					tour.getZipFile();
					String title, okTitle, cancelTitle;
					title = getString(R.string.download);
					okTitle = getString(R.string.ok);
					cancelTitle = getString(R.string.cancel);
					final ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, title, okTitle, cancelTitle) {
						@Override
						public void onSend() {
							// The download and pack processing run off the UI thread. The spinner
							// cannot be cancelled, so the screen stays blocked until
							// refreshContent runs.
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
									// The zip must be stored before processTourPack reads it, so
									// these two calls stay in this order.
									Conn.downloadTour(tour.getZipFile(), tour.getId());
									TourUtil.getInstance().processTourPack(mTourId, mLang);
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
					// The zip size is divided by 1000 twice to give decimal megabytes. For
					// example, 2,500,000 gives "2.5". The separator follows the default locale.
					dialog.setQuestion(getString(R.string.msg_expected_size, String.format("%.1f", tour.getZipFileSize() / 1000f / 1000f)));
					dialog.show();
				}
			}
		});
	}

	@Override
	public void downloadGame(final int gameId) {
		MyApplicationContext.doWithCheckNetDialog(MyContentViewActivity.this, new Runnable() {
			@Override
			public void run() {
				final Game game = GameDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(gameId, mLang);

				if(game != null) ApplicationContext.addGame(gameId);

				if(game != null) {
					game.getZipFile();
					String title, okTitle, cancelTitle;
					title = getString(R.string.download);
					okTitle = getString(R.string.ok);
					cancelTitle = getString(R.string.cancel);
					final ML_BaseDialog dialog = new ML_BaseDialog(MyContentViewActivity.this, title, okTitle, cancelTitle) {
						@Override
						public void onSend() {
							new AsyncTask<Void, Void, Void>() {
								SpinnerDialog sd;
								protected void onPreExecute() {
									super.onPreExecute();
									sd = new SpinnerDialog(MyContentViewActivity.this);
									sd.setCancelable(false);
									// If the spinner fails to show, the download still starts.
									// onPostExecute calls dismiss on the spinner regardless.
									try {
										sd.show();
									} catch (Exception e) {
										e.printStackTrace();
									}
								};

								@Override
								protected Void doInBackground(Void... params) {
									Conn.downloadGame(game.getZipFile(), game.getId());
									GameUtil.getInstance().processGamePack(mGameId, mLang);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);
									sd.dismiss();

									// The update flag is cleared both on the in-memory game and in
									// the database, so the refreshed view and later loads agree.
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

	@Override
	public void deleteTour(int tourId) {
		ApplicationContext.deleteTour(tourId);
		refreshContent();
	}

	@Override
	public void updateTour(int tourId) {
		// The tour is deleted before the download dialog opens. If there is no network or the user
		// cancels, the tour stays removed.
		ApplicationContext.deleteTour(tourId);
		downloadTour(tourId);
	}

	@Override
	public void deleteGame(int gameId) {
		ApplicationContext.deleteGame(gameId);
		refreshContent();
	}

	@Override
	public void updateGame(int gameId) {
		// The game is deleted before the download dialog opens. Cancelling leaves it removed.
		ApplicationContext.deleteGame(gameId);
		downloadGame(gameId);
	}

	@Override
	public void newGame(int gameId) {
		// Nothing happens when the game has no states.
		List<GameState> states = GameUtil.getInstance().getStatesOfGame(gameId);
		if(states != null && !states.isEmpty()) {
			List<GameState> gameStates = MyPreferences.getGameStates(this);
			// Only the first state of the game is dropped from the saved list. The match relies on
			// GameState equality. Saving the list back resets the progress shown after
			// refreshContent.
			gameStates.remove(states.get(0));
			MyPreferences.saveGameStates(MyContentViewActivity.this, gameStates);
			refreshContent();
		}
	}

	@Override
	public void showScoreBoard(int gameId, int levelId) {
		Intent mIntent = new Intent(MyContentViewActivity.this, GameScoresActivity.class);
		mIntent.putExtra("game_id", gameId);
		mIntent.putExtra("level_id", levelId);
		mIntent.putExtra("lang", mLang);
		startActivity(mIntent);
	}

	@Override
	public void tourOnMap(final int mTourId) {
		// Map type 1 opens the schematic map straight away, with no network check. Any other type
		// opens the GPX map behind the network check dialog.
		if(MyApplicationContext.getSelectedTour().getMapType() == 1) {
			Intent mIntent = new Intent(MyContentViewActivity.this, SchematicMapActivity.class);
			mIntent.putExtra("tourId", mTourId);
			mIntent.putExtra("lang", mLang);
			startActivity(mIntent);
		} else {
			MyApplicationContext.doWithCheckNetDialog(this, new Runnable() {
				@Override
				public void run() {
					Intent mIntent = new Intent(MyContentViewActivity.this, MLGpxActivity.class);
					mIntent.putExtra("tour_id", mTourId);
					mIntent.putExtra("lang", mLang);
					// The GPX screen gets the tour under "tour_id", while the schematic map uses
					// "tourId". Each key must match what its activity reads.
					mIntent.putExtra("has_contour", 1);
					startActivity(mIntent);
				}
			});
		}
	}
}
