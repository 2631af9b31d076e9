/*
 * Checks that the data refresh fills the local tables the content pages read, that a later refresh
 * takes only the records changed on the server, and that a game pack turns into typed task items.
 * Every test starts with firstRunDownload and then refreshData, and reads back through the DAO
 * singletons bound to app. Later steps change the served JSON with serve, run refreshData again
 * and compare the results. The game tests go either through MyContentViewActivity's download
 * dialog or straight through Conn.downloadGame and GameUtil.processGamePack. The last test breaks
 * a link table with raw SQL to show that the sight timestamp in Prefs holds until the sights are
 * stored.
 */
package hu.jalmetra.aranyhomok;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.*;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTaskDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTypeDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 4: events, sights, national values, tours and games from the server stand-in, and a game pack on demand. */
public class SyncTest extends ServerDataBase {

    /** The item class each game activity casts a task's items to, by game type. */
    private static final Map<Integer, Class<?>> CASTS = Map.ofEntries(Map.entry(1, TaskItemQuiz.class), Map.entry(2, TaskItemQuiz.class),
            Map.entry(3, TaskItemMemory.class), Map.entry(4, TaskItemSlider.class), Map.entry(5, TaskItemLetterShuffle.class),
            Map.entry(6, TaskItemHangman.class), Map.entry(7, TaskItemWordSearch.class), Map.entry(9, TaskItemScratch.class),
            Map.entry(11, TaskItemOrder.class), Map.entry(12, TaskItemYesNoQuiz.class), Map.entry(13, TaskItemTypeQuiz.class),
            Map.entry(15, TaskItemCrossWord.class));

    /**
     * Reads one value from each DAO the pages use, after a first download and one refresh.
     */
    @Test
    public void eventsAndSightsDownloadFillWhatThePagesRead() throws Exception {
        // Every test in this class runs these two steps, in this order, before any read.
        firstRunDownload();
        refreshData();
        assertEquals("Homokfesztivál", EventDAO.getInstance(app).selectValidHighlightedEvents("hu").get(0).getTitle());
        assertEquals(List.of(31), EventInstanceDAO.getInstance(app).selectEventInstancesByParentId(2));
        assertEquals("Soltvadkert", EventParamsDAO.getInstance(app).selectByEventId(3).getCity());
        // The sight query filtered only by its fourth argument gives sights 1 and 3; the next
        // query filters only by the third argument and gives sight 2.
        assertEquals(List.of(1, 3), SightDAO.getInstance(app).selectSightsBySearchWordAndCity(null, "hu", null, "Kecel"));
        assertEquals(List.of(2), SightDAO.getInstance(app).selectSightsBySearchWordAndCity(null, "hu", "Pince", null));
        assertNull("deleted on the server", SightDAO.getInstance(app).selectByIdAndLang(4, "hu"));
        assertEquals(List.of(2), NationalValueDAO.getInstance(app).selectBySearchWordAndCity(null, "hu", null, "Soltvadkerti Értéktár"));
        // Tour ids are sorted before the comparison, so the order the DAO returns them in is not
        // checked; game ids are compared in the order returned.
        assertEquals(List.of(1, 2, 3), TourDAO.getInstance(app).selectAllIds("hu").stream().sorted().toList());
        assertEquals(List.of(1, 2), GameDAO.getInstance(app).selectAllIds("hu"));
        assertEquals("Memória", GameTypeDAO.getInstance(app).selectById(3).getName());
        // After a refresh, both update timestamps are set and each is above zero.
        assertTrue(Prefs.getLastEventUpdate(app) > 0 && Prefs.getLastSightUpdate(app) > 0);
    }

    @Test
    public void laterRunTakesOnlyWhatChangedOnTheServer() throws Exception {
        firstRunDownload();
        refreshData();
        // One timestamp is taken here and used for every edit below.
        String later = later();
        // The sight is picked by its name; the checks below expect it to be sight 3, with sight 1
        // kept.
        serve("sights/sights.json", set("name", "Római katolikus templom", "deletedAt", later));
        // Only tour 1 gets the new time, so only its hasUpdate turns true; tour 2 is the control.
        serve("tours/tours.json", set("id", 1, "updatedAt", later));
        // Event 2 gets both a newer time and a new title, while event 1 keeps its old time, so the
        // title checks show the changed record rewritten and the other one left alone.
        serve("events/Event.json", set("eventId", 2, "updatedAt", later));
        serve("events/Event.json", set("eventId", 2, "title", "Borvidéki hét"));
        refreshData();
        assertNull(SightDAO.getInstance(app).selectByIdAndLang(3, "hu"));
        assertNotNull(SightDAO.getInstance(app).selectByIdAndLang(1, "hu"));
        assertTrue(TourDAO.getInstance(app).selectByIdAndLang(1, "hu").hasUpdate());
        assertFalse(TourDAO.getInstance(app).selectByIdAndLang(2, "hu").hasUpdate());
        assertEquals("Borvidéki hét", EventDAO.getInstance(app).selectByPriKey(2, "hu").getTitle());
        assertEquals("Homokfesztivál", EventDAO.getInstance(app).selectByPriKey(1, "hu").getTitle());
    }

    @Test
    public void gamePackGivesTheTaskItemsEachGameCasts() throws Exception {
        firstRunDownload();
        refreshData();
        // setup drives the activity through create, start and resume before the download is asked
        // for.
        MyContentViewActivity screen = Robolectric.buildActivity(MyContentViewActivity.class).setup().get();
        screen.downloadGame(1);
        // The download call shows a dialog, and its btnSend button confirms it.
        shownDialog().findViewById(R.id.btnSend).performClick();
        // The pack counts as done when the game is registered and the zip file beside its game
        // directory is gone.
        waitUntil("game pack", () -> ApplicationContext.isGameExists(1) && !new File(ApplicationContext.getGameDir(1) + ".zip").exists());
        List<Integer> types = new ArrayList<>();
        // Each link of a game item names a level id and a task id; together with the item id, they
        // select one stored task.
        for (GameItem item : GameDAO.getInstance(app).selectByIdAndLang(1, "hu").getItems())
            for (GameItem.TaskToLevel ttl : item.getTaskToLevels()) {
                GameTask task = GameTaskDAO.getInstance(app).selectById(ttl.gameLevelId, item.getId(), ttl.gameTaskId);
                types.add(task.getGameType());
                // Every item of a task must be an instance of the class CASTS keeps for the task's
                // game type; the failure message carries the task id and the item.
                for (Object o : task.getTaskItems()) assertTrue(task.getId() + " " + o, CASTS.get(task.getGameType()).isInstance(o));
            }
        // The types come in item and link order, and the expected list is the CASTS keys in
        // ascending order, so each mapped type occurs exactly once.
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 9, 11, 12, 13, 15), types);
        // Level 1, item 103, task 1103 is the memory task; each of its file paths must name a file
        // on disk after unpacking.
        TaskItemMemory memory = (TaskItemMemory) GameTaskDAO.getInstance(app).selectById(1, 103, 1103).getTaskItems().get(0);
        for (String f : memory.getFiles()) assertTrue(f, new File(f).isFile());
        // The slider task at level 1, item 104, task 1104 names one file, which must exist as
        // well.
        assertTrue(new File(((TaskItemSlider) GameTaskDAO.getInstance(app).selectById(1, 104, 1104).getTaskItems().get(0)).getFile()).isFile());
    }

    @Test
    public void unreadableGamePackLeavesTheGameUninstalled() throws Exception {
        firstRunDownload();
        refreshData();
        // The first game_type in the pack's game.json becomes 99, a type CASTS has no entry for.
        serve("games/packs/game_2/game.json", s -> s.replaceFirst("\"game_type\": \\d+", "\"game_type\": 99"));
        // The game is registered before the download, so the false check after processing shows
        // that processing took the registration away.
        ApplicationContext.addGame(2);
        // The download itself must succeed, so the failure can only come from reading the pack.
        assertTrue(Conn.downloadGame(GameDAO.getInstance(app).selectByIdAndLang(2, "hu").getZipFile(), 2));
        GameUtil.getInstance().processGamePack(2, "hu");
        assertFalse(ApplicationContext.isGameExists(2));
        // Neither the game directory nor a task of game 2 is left behind.
        assertFalse(new File(ApplicationContext.getGameDir(2)).exists());
        assertNull(GameTaskDAO.getInstance(app).selectById(21, 201, 2001));
    }

    /** Sights that could not be stored keep the last update time, so the next run fetches them again. */
    @Test
    public void sightsNotStoredAreFetchedAgain() throws Exception {
        firstRunDownload();
        refreshData();
        // The stored time after a good refresh, kept to compare with the value after the failed
        // one.
        long last = Prefs.getLastSightUpdate(app);
        // Sight 2 gets a newer time and a new name, so the next refresh fetches it.
        serve("sights/sights.json", set("id", 2, "updatedAt", later()));
        serve("sights/sights.json", set("id", 2, "name", "Pincék"));
        SQLiteDatabase db = DatabaseHandler.getInstance(app).getDb();
        // The real link table is moved aside and a one-column table takes its name, so storing
        // sight 2's category links fails during the refresh.
        db.execSQL("ALTER TABLE sight_category_links RENAME TO links");
        db.execSQL("CREATE TABLE sight_category_links (x INTEGER)");
        refreshData();
        // The failed store leaves the timestamp as it was.
        assertEquals(last, Prefs.getLastSightUpdate(app));
        // With the original table back, the next refresh fetches sight 2 again and stores its new
        // name.
        db.execSQL("DROP TABLE sight_category_links");
        db.execSQL("ALTER TABLE links RENAME TO sight_category_links");
        refreshData();
        assertEquals("Pincék", SightDAO.getInstance(app).selectByIdAndLang(2, "hu").getName());
    }
}
