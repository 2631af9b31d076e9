/*
 * Gives one shared BaseDAO over the rss_feeds table and lists the stored feeds.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import java.util.ArrayList;

import hu.jalmetra.EContentViewer.db.Bean.RSSFeed;

/** RSS feeds of the project. */
public class RSSFeedDAO extends BaseDAO<RSSFeed> {

    private static RSSFeedDAO instance;

    private RSSFeedDAO(Context context) {
        super(context, "rss_feeds", RSSFeed.class);
    }

    public static synchronized RSSFeedDAO getInstance(Context context) {
        if (instance == null) instance = new RSSFeedDAO(context);
        return instance;
    }

    /**
     * The table has no lang column, so this returns every feed regardless of language, sorted by
     * id.
     */
    public ArrayList<RSSFeed> selectAllRssFeed() {
        return list("SELECT * FROM rss_feeds ORDER BY id");
    }
}
