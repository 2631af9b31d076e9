package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import hu.jalmetra.EContentViewer.db.Bean.Content;

/** Content rows (pages and templates) and the list items of list pages. */
public class ContentDAO extends BaseDAO<Content> {

    private static ContentDAO instance;

    private ContentDAO(Context context) {
        super(context, "contents", Content.class);
    }

    public static synchronized ContentDAO getInstance(Context context) {
        if (instance == null) instance = new ContentDAO(context);
        return instance;
    }

    public Content selectByPriKey(int id, String lang) {
        return first("SELECT * FROM contents WHERE id = ? AND lang = ?", id, lang);
    }

    public List<Content> selectAllByPriKey(List<Integer> ids, String lang) {
        return list("SELECT * FROM contents WHERE lang = ? AND id IN " + in(ids), lang, ids);
    }

    /** The ordering a list page shows first (0 = plain order). */
    public int selectDefaultOrdering(int contentId, String lang) {
        Content c = selectByPriKey(contentId, lang);
        return c == null ? 0 : c.getDefaultOrdering();
    }

    public int selectNextPageIdByContentId(int contentId, String lang) {
        Content c = selectByPriKey(contentId, lang);
        return c == null ? 0 : c.getNextPage();
    }

    /** The first content whose next page is nextPageId, or null. */
    public Content selectContentByNextPageId(int nextPageId, String lang) {
        return first("SELECT * FROM contents WHERE next_page = ? AND lang = ? ORDER BY id", nextPageId, lang);
    }

    /** The next-page ids of the children of a list page, in the order getChildren gives. */
    public ArrayList<Integer> selectNextPageIdsByContentId(int contentId, String lang) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Content c : children(contentId, lang, selectDefaultOrdering(contentId, lang), null, null)) ids.add(c.getNextPage());
        return ids;
    }

    /** The children of a list page under the ordering, limited to ids and to the categories (null or empty = all). */
    public ArrayList<Content> getContentsOrderedAndSelected(int contentId, String lang, int ordering, ArrayList<Integer> ids, ArrayList<Integer> cats) {
        return children(contentId, lang, ordering, cats, "c.id IN " + in(ids), ids);
    }

    public ArrayList<Content> selectListItemsByCity(int cityId, String lang, int contentId, int ordering, ArrayList<Integer> cats) {
        return children(contentId, lang, ordering, cats, "c.city_id = ?", cityId);
    }

    /** Like selectListItemsByCity, and the title must contain the word. */
    public ArrayList<Content> selectListItemsByCityAndSearchWord(int cityId, String lang, int contentId, int ordering, ArrayList<Integer> cats, String word) {
        return children(contentId, lang, ordering, cats, "c.city_id = ? AND c.title LIKE ?", cityId, "%" + word + "%");
    }

    /**
     * The children (in lang) of a list page under one ordering, by position. cats (null or empty = all) filters by
     * category; where (null = none) is a further condition on the child "c" with its arguments.
     */
    public ArrayList<Content> children(int parentId, String lang, int ordering, List<Integer> cats, String where, Object... args) {
        boolean byCat = cats != null && !cats.isEmpty();
        return list("SELECT c.* FROM content_to_content cc JOIN contents c ON c.id = cc.child_id AND c.lang = ?"
                        + " WHERE cc.parent_id = ? AND cc.ordering_id = ?" + (byCat ? " AND c.category_id IN " + in(cats) : "")
                        + (where == null ? "" : " AND " + where) + " ORDER BY cc.position",
                lang, parentId, ordering, byCat ? cats : null, args);
    }
}
