/*
 * Brings the local database up to date with a remote tourism service on a background thread,
 * covering sights, national values, tours and games, and then calls the subclass's onFinish on the
 * UI thread. doInBackground first makes sure directories and tables exist. It then asks the server
 * whether sights and national values changed since `since`, gathers them for every app language,
 * and writes them through the DAOs. For tours and games it compares per-id remote and local update
 * dates to choose which rows to delete and whether to download the full lists again. The
 * last-update time kept in Prefs sets the default `since` and decides whether deleted sights are
 * requested.
 */
package hu.jalmetra.aranyhomok.AsyncTasks;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.Region;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Bean.TourCity;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTypeDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueStoreDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.RegionDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public abstract class SightsDownload extends AsyncTask<Void, Void, Void> {

	private Context context;

	private String url, groupId, apiKey, lang, since;

	private boolean hasUpdate;

	private String version;

	public SightsDownload(Context context) {
		this.context = context;
		url = "https://api.tourism-db.example/";
		groupId = "24";
		apiKey = "YOUR_API_KEY";
		lang = "hu";
		// The space between date and time is written as the URL escape %20: '%' and digits are not
		// SimpleDateFormat pattern letters, so they are copied as they are into the output.
		since = new SimpleDateFormat("yyyy-MM-dd%20HH:mm").format(new Date(Prefs.getLastSightUpdate(context)));
	}

	/**
	 * The caller's since is used without changes, so it must already be in the same escaped format
	 * that the first constructor produces.
	 */
	public SightsDownload(Context context, String since) {
		this.context = context;
		url = "https://api.tourism-db.example/";
		groupId = "24";
		apiKey = "YOUR_API_KEY";
		lang = "hu";
		this.since = since;
	}

	public SightsDownload(Context context, String url, String groupId, String apiKey, String lang) {
		// Chains to the first constructor so that since still comes from Prefs, then replaces the
		// default server settings.
		this(context);
		this.url = url;
		this.groupId = groupId;
		this.apiKey = apiKey;
		this.lang = lang;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Void doInBackground(Void... params) {

		// Directories and tables are created before any DAO is used; a failure here is only
		// logged, and the sync goes on.
		ApplicationContext.createToursDir();
		ApplicationContext.createGamesDir();
		try {
			DatabaseHandler.getInstance(context).open().createSightsTablesIfNeeded();
			DatabaseHandler.getInstance(context).open().createTourTablesIfNeeded();
			DatabaseHandler.getInstance(context).open().createGameTablesIfNeeded();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These two checks decide whether sights and national values are downloaded at all on this
		// run.
		boolean updateSights = Conn.checkSightsUpdate(since, apiKey, groupId);
		boolean updateNationalValues = Conn.checkNationalValuesUpdate(since,
				apiKey, groupId);

		Map<String, String> availableLanguages = ApplicationContext
				.getAvailableAppLang();

		List<Sight> sights = new ArrayList<Sight>();
		List<Integer> deletedSightIds = new ArrayList<Integer>();
		List<SightCategory> sightCategories = new ArrayList<SightCategory>();
		List<EventCity> sightCities = new ArrayList<EventCity>();
		long lastUpdateSight = Prefs.getLastSightUpdate(context);

		List<NationalValue> nationalValues = new ArrayList<NationalValue>();
		List<NationalValue.Category> nationalValueCategories = new ArrayList<NationalValue.Category>();
		List<NationalValue.ValueStore> nationalValueStores = new ArrayList<NationalValue.ValueStore>();
		// Inside this loop lang is the loop variable and hides the field. The results for each
		// language are appended to one list, so a sight available in two languages adds two
		// entries.
		for (String lang : availableLanguages.keySet()) {
			if (updateSights) {
				sights.addAll(Conn.getAllSights(apiKey, groupId, lang, since,
						true));
				sightCategories.addAll(Conn.getSightCategories(apiKey, groupId,
						lang));
				sightCities.addAll(Conn.getSightCities(apiKey, groupId, lang));
			}

			// Deleted sights are only requested once an earlier update time has been saved; on a
			// first sync the list stays empty.
			if (lastUpdateSight > 0) {
				deletedSightIds.addAll(Conn.getDeletedSights(apiKey, groupId,
						lang, since));
			}

			if (updateNationalValues) {
				nationalValues.addAll(Conn.getNationalValues(groupId, apiKey, lang));
				nationalValueCategories.addAll(Conn.getNationalValueCategories(
						groupId, apiKey, lang));
				nationalValueStores.addAll(Conn.getNationalValueStores(groupId,
						apiKey, lang));
			}
		}
		// After the loop lang is the field again. This call replaces the city list gathered in the
		// loop with the one for the configured language, and a null result skips storing sights.
		sightCities = Conn.getSightCities(apiKey, groupId, lang);

		// Sights that could not be stored keep the last update time, so the next run fetches them again.
		boolean sightsFailed = false;
		// sightsFailed stays false when sights were not updated, so the later timestamp saves
		// still happen in that case.
		if (updateSights && sightCities != null) {
			sightsFailed = !insertOrUpdateSights(sights, sightCategories, sightCities);
			if (!sightsFailed)
				Prefs.saveLastSightUpdate(context, System.currentTimeMillis());
		}
		// Runs whether or not sights were updated. With an empty id list, it passes nothing to
		// delete.
		removeDeletedSights(deletedSightIds);

		if (updateNationalValues && nationalValues != null
				&& nationalValueCategories != null
				&& nationalValueStores != null) {
			insertOrUpdateNationalValues(nationalValues,
					nationalValueCategories, nationalValueStores);
			// The timestamp is saved after national values even if insertOrUpdateNationalValues
			// logged an error, because that method returns no result.
			if (!sightsFailed)
				Prefs.saveLastSightUpdate(context, System.currentTimeMillis());
		}

		boolean tourDirty = false;
		boolean gameDirty = false;
		/* TOURS */
		Map<Integer, Date> updateInfo = Conn.tourUpdateInfo(apiKey, groupId,
				lang);
		Map<Integer, Date> localUpdateInfo = TourDAO.getInstance(context)
				.selectUpdateInfo(lang);

		List<Integer> deletedTourIds = new ArrayList<Integer>();

		// Example: remote {1: newer, 3: any} and local {1: older, 2: any}. Tour 1 is in both and
		// newer on the server, so tourDirty is set and 1 is removed from the remote map. Tour 2 is
		// missing remotely and is queued for deletion. Tour 3 is left over, so it counts as new
		// below.
		for (Map.Entry<Integer, Date> localUpdate : localUpdateInfo.entrySet()) {
			if (updateInfo.containsKey(localUpdate.getKey())) {
				Date remoteTourDate = updateInfo.get(localUpdate.getKey());
				if (remoteTourDate != null
						&& remoteTourDate.after(localUpdate.getValue()))
					tourDirty = true;
				// Removing matched ids consumes updateInfo, so afterwards it holds only the ids
				// that exist only on the server.
				updateInfo.remove(localUpdate.getKey());

			} else {
				deletedTourIds.add(localUpdate.getKey());
			}
		}
		// Any tour that exists only on the server forces a full download.
		if (!updateInfo.isEmpty()) {
			tourDirty = true;
		}

		if (!deletedTourIds.isEmpty()) {
			// Local tours missing on the server are removed before the new list is fetched.
			removeDeletedTours(deletedTourIds);
		}

		if (tourDirty) {

			// When any tour changed, the whole tour list is downloaded again, not only the changed
			// ones.
			List<Tour> tours = Conn.getTours(groupId, apiKey, lang);

			if (tours != null) {
				for (Tour tour : tours) {
					try {
						// Only tours already stored locally with a newer remote date get
						// hasUpdate; new tours are left unflagged. An exception while comparing
						// only skips the flag for that tour.
						if (localUpdateInfo.containsKey(tour.getId())
								&& tour.getUpdatedAtDate().after(
										localUpdateInfo.get(tour.getId())))
							tour.setHasUpdate(true);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			List<TourCity> tourCities = Conn.getTourCities(groupId, apiKey,
					lang);
			List<TourCategory> tourCategories = Conn.getTourCategories(groupId,
					apiKey, lang);

			ArrayList<Region> regions = Conn.getRegions(groupId, apiKey, lang);
			// Tours are stored only when tours, categories and cities all arrived; regions are
			// passed on as received.
			if (tours != null && tourCategories != null && tourCities != null) {
				insertOrUpdateTours(tours, tourCategories, tourCities, regions);
			}
		}
		/* END OF TOURS */

		/* GAMES */
		Map<Integer, Date> gameUpdateInfo = Conn.gameUpdateInfo(apiKey,
				groupId, lang);
		// Games follow the same comparison as tours: matched ids are removed from the remote map,
		// local-only ids are deleted, and any newer or server-only game sets gameDirty.
		Map<Integer, Date> localGameUpdateInfo = GameDAO.getInstance(context)
				.selectUpdateInfo(lang);
		List<Integer> deletedGameIds = new ArrayList<Integer>();
		for (Map.Entry<Integer, Date> localGameUpdate : localGameUpdateInfo
				.entrySet()) {
			if (gameUpdateInfo.containsKey(localGameUpdate.getKey())) {
				Date remoteGameDate = gameUpdateInfo.get(localGameUpdate
						.getKey());
				if (remoteGameDate != null
						&& remoteGameDate.after(localGameUpdate.getValue()))
					gameDirty = true;
				gameUpdateInfo.remove(localGameUpdate.getKey());

			} else {
				deletedGameIds.add(localGameUpdate.getKey());
			}
		}
		if (!gameUpdateInfo.isEmpty()) {
			gameDirty = true;
		}

		if (!deletedGameIds.isEmpty()) {
			removeDeletedGames(deletedGameIds);
		}

		if (gameDirty) {

			List<Game> games = Conn.getGames(groupId, apiKey, lang);

			if (games != null) {
				for (Game game : games) {
					try {
						if (localGameUpdateInfo.containsKey(game.getId())
								&& game.getUpdatedAtDate().after(
										localGameUpdateInfo.get(game.getId())))
							game.setHasUpdate(true);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			// Game types are requested without a language, unlike games.
			List<GameType> gameTypes = Conn.getGameTypes(groupId, apiKey);

			if (games != null && gameTypes != null) {
				insertOrUpdateGames(games, gameTypes);
			}
		}

		/* END OF GAMES */

		if ((tourDirty || gameDirty) && !sightsFailed) {
			// A third place where the timestamp can be saved: only when tours or games changed,
			// and again only if storing sights did not fail.
			Prefs.saveLastSightUpdate(context, System.currentTimeMillis());
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Runs on the UI thread after every step of doInBackground has finished.
		onFinish();

	}

	/* TOURS */
	private void insertOrUpdateTours(List<Tour> tours,
			List<TourCategory> tourCategories, List<TourCity> tourCities,
			List<Region> regions) {

		// Categories, cities and regions are cleared and fully replaced, while tours are upserted.
		// If a step throws, the steps before it stay applied and the exception is only logged.
		try {
			TourCategoryDAO.getInstance(context).clear();
			TourCategoryDAO.getInstance(context).insertAll(tourCategories);
			TourDAO.getInstance(context).insertOrUpdateAll(tours);
			TourCityDAO.getInstance(context).clear();
			TourCityDAO.getInstance(context).insertAll(tourCities);
			RegionDAO.getInstance(context).clear();
			RegionDAO.getInstance(context).insertAll(regions);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/* END OF TOURS */

	/* GAMES */
	private void insertOrUpdateGames(List<Game> games,
			List<GameType> gameTypes) {

		try {
			// Games are upserted and game types replaced; as with tours, a failure part way leaves
			// the earlier steps applied.
			GameDAO.getInstance(context).insertOrUpdateAll(games);
			GameTypeDAO.getInstance(context).clear();
			GameTypeDAO.getInstance(context).insertAll(gameTypes);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/* END OF GAMES */

	private boolean insertOrUpdateSights(List<Sight> sights,
			List<SightCategory> sightCategories, List<EventCity> sightCities) {
		// The optional project parameter attaches a file id and a gps id to sight categories
		// before they are stored; without it, categories are stored as received.
		ProjectParam projectParam = ProjectParamDAO.getInstance(context)
				.selectByKey("category_file_pairs");
		if (projectParam != null) {
			String value = projectParam.getValue();
			String catId = "";
			String fileAndGpsId = "";
			String gpsId = "";
			// entries look like "catId:fileId,gpsId", separated by '#'
			StringTokenizer catTokens = new StringTokenizer(value, "#");
			// Example: the value "5:12,7#8:3,4" gives category 5 fileId "12" and gpsId "7", and
			// category 8 fileId "3" and gpsId "4".
			while (catTokens.hasMoreTokens()) {
				String pair = catTokens.nextToken();

				// A token without ':' or ',' or with a non-numeric id throws here. This code is
				// outside the try below, so the exception leaves doInBackground.
				catId = pair.substring(0, pair.indexOf(":"));

				fileAndGpsId = pair.substring(pair.indexOf(":") + 1);
				String fileId = fileAndGpsId.substring(0, fileAndGpsId.indexOf(","));
				gpsId = fileAndGpsId.substring(fileAndGpsId.indexOf(",") + 1);

				SightCategory cat = new SightCategory();
				cat.setId(Integer.parseInt(catId));
				// The probe object has only its id set, so a match depends on how
				// SightCategory.equals compares. Ids that are not in the downloaded list are
				// skipped.
				int index = sightCategories.indexOf(cat);
				if (index > -1) {
					cat = sightCategories.get(index);
					cat.setFileId(fileId);
					cat.setGpsId(gpsId);
					sightCategories.set(index, cat);
				}
			}
		}

		// Returns true only when all four DAO steps finish; false keeps the old timestamp, so the
		// next run uses the same since and fetches these sights again.
		try {
			SightCategoryDAO.getInstance(context).clear();
			SightCategoryDAO.getInstance(context).insertAll(sightCategories);
			SightDAO.getInstance(context).insertOrUpdateAll(sights);
			SightCityDAO.getInstance(context).clear();
			SightCityDAO.getInstance(context).insertAll(sightCities);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	private void insertOrUpdateNationalValues(List<NationalValue> values,
			List<NationalValue.Category> categories,
			List<NationalValue.ValueStore> stores) {
		// Any failure is only logged and not reported, so the caller cannot tell whether national
		// values were stored.
		try {
			NationalValueDAO.getInstance(context).clear();
			NationalValueCategoryDAO.getInstance(context).clear();

			NationalValueDAO.getInstance(context).insertAll(values);
			NationalValueCategoryDAO.getInstance(context).insertAll(categories);
			NationalValueStoreDAO.getInstance(context).insertAll(stores);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void insertOrUpdateSights(List<Sight> sights,
			List<SightCategory> sightCategories, List<EventCity> sightCities,
			List<Tour> tours, List<TourCategory> tourCategories,
			List<TourCity> tourCities, List<Region> regions,
			List<NationalValue> values,
			List<NationalValue.Category> categories,
			List<NationalValue.ValueStore> stores) {
		ProjectParam projectParam = ProjectParamDAO.getInstance(context)
				.selectByKey("category_file_pairs");
		if (projectParam != null) {
			String value = projectParam.getValue();
			String catId = "";
			String fileAndGpsId = "";
			String gpsId = "";
			// entries look like "catId:fileId,gpsId", separated by '#'
			StringTokenizer catTokens = new StringTokenizer(value, "#");
			while (catTokens.hasMoreTokens()) {
				String pair = catTokens.nextToken();

				catId = pair.substring(0, pair.indexOf(":"));

				fileAndGpsId = pair.substring(pair.indexOf(":") + 1);
				String fileId = fileAndGpsId.substring(0, fileAndGpsId.indexOf(","));
				gpsId = fileAndGpsId.substring(fileAndGpsId.indexOf(",") + 1);

				SightCategory cat = new SightCategory();
				cat.setId(Integer.parseInt(catId));
				int index = sightCategories.indexOf(cat);
				if (index > -1) {
					cat = sightCategories.get(index);
					cat.setFileId(fileId);
					cat.setGpsId(gpsId);
					sightCategories.set(index, cat);
				}
			}
		}

		try {
			SightCategoryDAO.getInstance(context).clear();
			SightCategoryDAO.getInstance(context).insertAll(sightCategories);
			SightDAO.getInstance(context).insertOrUpdateAll(sights);
			SightCityDAO.getInstance(context).clear();
			SightCityDAO.getInstance(context).insertAll(sightCities);

			TourCategoryDAO.getInstance(context).clear();
			TourCategoryDAO.getInstance(context).insertAll(tourCategories);
			TourDAO.getInstance(context).insertOrUpdateAll(tours);
			TourCityDAO.getInstance(context).clear();
			TourCityDAO.getInstance(context).insertAll(tourCities);

			NationalValueDAO.getInstance(context).clear();
			NationalValueCategoryDAO.getInstance(context).clear();

			NationalValueDAO.getInstance(context).insertAll(values);
			NationalValueCategoryDAO.getInstance(context).insertAll(categories);
			NationalValueStoreDAO.getInstance(context).insertAll(stores);
			RegionDAO.getInstance(context).clear();
			RegionDAO.getInstance(context).insertAll(regions);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void removeDeletedSights(List<Integer> deletedIds) {
		SightDAO.getInstance(context).deleteAll(deletedIds);
	}

	/* TOURS */
	private void removeDeletedTours(List<Integer> deletedIds) {
		// ApplicationContext.deleteTour is called for each id before all the matching rows are
		// removed with one deleteAll call.
		for (Integer id : deletedIds) {
			ApplicationContext.deleteTour(id);
		}
		TourDAO.getInstance(context).deleteAll(deletedIds);
	}

	/* END OF TOURS */

	/* GAMES */
	private void removeDeletedGames(List<Integer> deletedIds) {
		// ApplicationContext.deleteGame is called for each id before the rows are removed, in the
		// same order as for tours.
		for (Integer id : deletedIds) {
			ApplicationContext.deleteGame(id);
		}
		GameDAO.getInstance(context).deleteAll(deletedIds);
	}

	/* END OF GAMES */

	/* TOURS */
	private void clearTours() {
		try {
			DatabaseHandler.getInstance(context).open().clearTourTables();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/* END OF TOURS*/

	public abstract void onFinish();
}
