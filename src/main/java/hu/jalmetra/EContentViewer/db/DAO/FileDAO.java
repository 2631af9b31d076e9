package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import hu.jalmetra.EContentViewer.db.Bean.File;

/** Files of the project package. */
public class FileDAO extends BaseDAO<File> {

    private static FileDAO instance;

    private FileDAO(Context context) {
        super(context, "files", File.class);
    }

    public static synchronized FileDAO getInstance(Context context) {
        if (instance == null) instance = new FileDAO(context);
        return instance;
    }

    /** The path (relative to the project's directory) of the category's icon, or null. */
    public String selectPathByContentCategoryId(int categoryId, String lang) {
        return string("SELECT path FROM files WHERE content_category_id = ? AND lang = ? ORDER BY id LIMIT 1", categoryId, lang);
    }
}
