/*
 * Robolectric tests of the first-run download, the update check and the content update, run
 * against JSON files the tests can rewrite one at a time with serve. Each test except the network
 * one starts with firstRunDownload(), then reads the result back through the DAOs and the project
 * directory under getAppPath()/44. The update test first confirms nothing is pending, then serves
 * a higher version and changed content. It checks what Conn.checkProjectsUpdate reports, runs
 * ContentUpdateDownload2 and waits for its completion callback before reading the replaced rows.
 * The failure test stops the server and checks that the stored content survives.
 */
package hu.jalmetra.aranyhomok;

import org.json.JSONArray;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload2;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Issue 3: the first-run download, a content update and the update check against the server stand-in. */
public class DownloadTest extends ServerDataBase {

    @Test
    public void firstRunDownloadFillsDatabaseAndFiles() throws Exception {
        // Precondition: nothing has been downloaded yet in this test's app state.
        assertTrue(ApplicationContext.isFirstRun());
        firstRunDownload();
        // The download sets project 44 as default and page 1000 as the Hungarian first page.
        assertEquals(44, ApplicationContext.getDefaultProject());
        assertEquals(1000, ApplicationContext.getFirstPageId("hu"));
        Content first = ContentDAO.getInstance(app).selectByPriKey(1000, "hu");
        assertEquals("Aranyhomok", first.getTitle());
        assertTrue(first.getContent_start().contains("Fedezze fel"));
        // Page 1000 has 15 children when queried with 0 and two null filters.
        assertEquals(15, ContentDAO.getInstance(app).children(1000, "hu", 0, null, null).size());
        assertTrue(ProjectParamDAO.getInstance(app).selectByKey("sight_page") != null);
        String dir = ApplicationContext.getAppPath() + "/44/";
        assertTrue(new File(dir + "files/cat_panzio.png").isFile());
        assertTrue(new File(dir + "templates/style.css").isFile());
        assertFalse(new File(dir + "templates/content.html").exists());
    }

    @Test
    public void contentUpdateReplacesRowsOnceTheCheckOffersIt() throws Exception {
        firstRunDownload();
        ArrayList<Integer> ids = ProjectDAO.getInstance(app).getProjectIdsGrouped();
        // Right after the download the served version equals the stored one, so no update is
        // offered.
        assertFalse(Conn.checkProjectsUpdate(ids).get(0).isUpdateable());

        // Plain string replacement, so the served text must contain exactly "\"version\": 1" with
        // that spacing. Otherwise nothing changes and the update check below fails.
        serve("projects.json", s -> s.replace("\"version\": 1", "\"version\": 2").replace("\"max_framework_on_market\": 1", "\"max_framework_on_market\": 3"));
        // Rewrites the served content list: row 1020 is dropped, row 1010 gets a new title and all
        // others pass through.
        serve("project/Content.json", s -> {
            JSONArray in = new JSONArray(s), out = new JSONArray();
            for (int i = 0; i < in.length(); i++)
                if (in.getJSONObject(i).getInt("id") != 1020)
                    out.put(in.getJSONObject(i).getInt("id") == 1010 ? in.getJSONObject(i).put("title", "Új ismertető") : in.getJSONObject(i));
            return out.toString();
        });
        ProjectUpdateData d = Conn.checkProjectsUpdate(ids).get(0);
        assertTrue(d.isUpdateable());
        assertEquals(2, d.getVersion());
        assertEquals(3, d.getMaxFrameworkOnMarket());
        // A non-zero size shows the check reports how much the update will download.
        assertTrue(d.getSize() > 0);
        // Update messages are keyed by language code.
        assertTrue(d.getUpdateMessages().get("hu").startsWith("Új tartalom"));

        boolean[] done = {false};
        // The callback only flips a flag; the update itself runs asynchronously.
        new ContentUpdateDownload2(app, () -> done[0] = true).execute();
        waitUntil("content update", () -> done[0]);
        assertEquals("Új ismertető", ContentDAO.getInstance(app).selectByPriKey(1010, "hu").getTitle());
        // A row missing from the new content list is deleted, not kept from the old data.
        assertNull(ContentDAO.getInstance(app).selectByPriKey(1020, "hu"));
        assertEquals(2, ProjectDAO.getInstance(app).selectByPriKey(44, "hu").getVersion());
        // After the update the stored version matches the served one again.
        assertFalse(Conn.checkProjectsUpdate(ids).get(0).isUpdateable());
    }

    @Test
    public void serverDownKeepsTheContentAndFailsTheCheck() throws Exception {
        firstRunDownload();
        stopServer();
        // Without the server the reported application size is 0.
        assertEquals(0, Conn.getApplicationSize());
        try {
            Conn.checkProjectsUpdate(ProjectDAO.getInstance(app).getProjectIdsGrouped());
            fail("no update check without the server");
        } catch (Exceptions.ApplicationException expected) {
        }
        boolean[] done = {false};
        ContentUpdateDownload2 update = new ContentUpdateDownload2(app, () -> done[0] = true);
        update.execute();
        // Waits on the task's own status, because the completion callback is expected not to run
        // on failure.
        waitUntil("the failed update", () -> update.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertFalse(done[0]);
        // A failed update leaves the downloaded content in place.
        assertEquals("Aranyhomok", ContentDAO.getInstance(app).selectByPriKey(1000, "hu").getTitle());
    }

    @Test
    public void isOnlineFollowsTheNetworkState() {
        // The default network state yields 1, "mobile" yields 2 and "none" yields 0.
        assertEquals(1, Conn.isOnline());
        setNetwork("mobile");
        assertEquals(2, Conn.isOnline());
        setNetwork("none");
        assertEquals(0, Conn.isOnline());
    }
}
