package hu.jalmetra.aranyhomok.db.DAO;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

/** The word search over the list items of a list page. */
public class MyContentDAO {

    private static MyContentDAO instance;
    private final Context context;

    private MyContentDAO(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MyContentDAO getInstance(Context context) {
        if (instance == null) instance = new MyContentDAO(context);
        return instance;
    }

    /** The children of the list page under the ordering whose title contains the word, in the categories (null or empty = all). */
    public ArrayList<Content> selectListItemsBySearchWord(ArrayList<Integer> cats, String lang, String word, int contentId, int ordering) {
        return ContentDAO.getInstance(context).children(contentId, lang, ordering, cats, "c.title LIKE ?", "%" + word + "%");
    }

    public List<Integer> selectListItemIdsBySearchWord(ArrayList<Integer> cats, String lang, String word, int contentId, int ordering) {
        List<Integer> ids = new ArrayList<>();
        for (Content c : selectListItemsBySearchWord(cats, lang, word, contentId, ordering)) ids.add(c.getId());
        return ids;
    }
}
