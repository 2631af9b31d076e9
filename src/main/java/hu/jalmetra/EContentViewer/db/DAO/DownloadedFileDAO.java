/*
 * Tracks the images downloaded for content pages in downloaded_files, each stored with its content
 * id and read back per content or all together, then removed by path. Callers can test for the
 * table with checkIfTableExist and have DatabaseHandler create it through
 * createDownloadedFilesTable. Reads and writes go through the BaseDAO helpers on a single lazily
 * created instance.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import hu.jalmetra.EContentViewer.db.Bean.DownloadedFile;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

/** Images that the user downloaded for content pages. */
public class DownloadedFileDAO extends BaseDAO<DownloadedFile> {

    private static DownloadedFileDAO instance;

    private DownloadedFileDAO(Context context) {
        super(context, "downloaded_files", DownloadedFile.class);
    }

    public static synchronized DownloadedFileDAO getInstance(Context context) {
        if (instance == null) instance = new DownloadedFileDAO(context);
        return instance;
    }

    public boolean checkIfTableExist() {
        // sqlite_master lists every schema object. Filtering on type 'table' and this DAO's own
        // table name, any returned name means the table exists.
        return string("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", table) != null;
    }

    public void createDownloadedFilesTable() {
        DatabaseHandler.getInstance(context).createContentTablesIfNeeded();
    }

    public void insert(DownloadedFile file) {
        // A single file goes through the batch insert as a one-element list.
        insertAll(Collections.singletonList(file));
    }

    /** The path of the content's image, or null. */
    public String selectImgPathByContentId(int contentId) {
        return string("SELECT img_path FROM downloaded_files WHERE content_id = ?", contentId);
    }

    public List<String> collectImgPaths() {
        List<String> paths = new ArrayList<>();
        for (DownloadedFile f : list("SELECT * FROM downloaded_files")) paths.add(f.getImgPath());
        return paths;
    }

    public void delete(String path) {
        // Deletes every row with exactly that path, so several contents sharing the path all lose
        // it at once.
        db().delete(table, "img_path = ?", new String[]{path});
    }
}
