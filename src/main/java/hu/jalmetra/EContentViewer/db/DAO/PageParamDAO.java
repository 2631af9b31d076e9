/*
 * Gives one shared BaseDAO over the page_params table, with a lookup of a single parameter by
 * content id and key.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import hu.jalmetra.EContentViewer.db.Bean.PageParam;

/** Key/value parameters of content pages. */
public class PageParamDAO extends BaseDAO<PageParam> {

    private static PageParamDAO instance;

    private PageParamDAO(Context context) {
        super(context, "page_params", PageParam.class);
    }

    public static synchronized PageParamDAO getInstance(Context context) {
        if (instance == null) instance = new PageParamDAO(context);
        return instance;
    }

    /**
     * content_id and key together form the table's primary key, so at most one row can match.
     */
    public PageParam selectByKey(int contentId, String key) {
        return first("SELECT * FROM page_params WHERE content_id = ? AND key = ?", contentId, key);
    }
}
