/*
 * Looks up single meta values of contents in content_meta by content id, key and language, through
 * the string helper of BaseDAO, on one lazily created shared instance.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import hu.jalmetra.EContentViewer.db.Bean.ContentMeta;

/** Meta values of contents (e.g. "title"). */
public class ContentMetaDAO extends BaseDAO<ContentMeta> {

    private static ContentMetaDAO instance;

    private ContentMetaDAO(Context context) {
        super(context, "content_meta", ContentMeta.class);
    }

    public static synchronized ContentMetaDAO getInstance(Context context) {
        if (instance == null) instance = new ContentMetaDAO(context);
        return instance;
    }

    /** The value, or null. */
    public String getValueByContentIdAndKey(int contentId, String key, String lang) {
        // Language is part of the match, so a value stored only in another language gives null
        // here.
        return string("SELECT value FROM content_meta WHERE content_id = ? AND key = ? AND lang = ?", contentId, key, lang);
    }
}
