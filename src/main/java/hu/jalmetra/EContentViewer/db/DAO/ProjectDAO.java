package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import java.util.ArrayList;

import hu.jalmetra.EContentViewer.db.Bean.Project;

/** The downloaded projects (one row per project and language). */
public class ProjectDAO extends BaseDAO<Project> {

    private static ProjectDAO instance;

    private ProjectDAO(Context context) {
        super(context, "projects", Project.class);
    }

    public static synchronized ProjectDAO getInstance(Context context) {
        if (instance == null) instance = new ProjectDAO(context);
        return instance;
    }

    public Project selectByPriKey(int id, String lang) {
        return first("SELECT * FROM projects WHERE id = ? AND lang = ?", id, lang);
    }

    /** The ids of the stored projects, each once. */
    public ArrayList<Integer> getProjectIdsGrouped() {
        return ids("SELECT id FROM projects GROUP BY id ORDER BY id");
    }

    /** The smallest stored project id; 0 when no project is stored yet. */
    public int getDefaultProject() {
        ArrayList<Integer> ids = getProjectIdsGrouped();
        return ids.isEmpty() ? 0 : ids.get(0);
    }

    /** The language codes of the stored projects. */
    public ArrayList<String> getLanguages() {
        ArrayList<String> langs = new ArrayList<>();
        for (Project p : list("SELECT * FROM projects GROUP BY lang ORDER BY lang")) langs.add(p.getLang());
        return langs;
    }
}
