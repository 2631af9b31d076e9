package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;

/** Key/value parameters of the projects. */
public class ProjectParamDAO extends BaseDAO<ProjectParam> {

    private static ProjectParamDAO instance;

    private ProjectParamDAO(Context context) {
        super(context, "project_params", ProjectParam.class);
    }

    public static synchronized ProjectParamDAO getInstance(Context context) {
        if (instance == null) instance = new ProjectParamDAO(context);
        return instance;
    }

    /** The parameter with the key (of the default, i.e. smallest, project that has it), or null. */
    public ProjectParam selectByKey(String key) {
        return first("SELECT * FROM project_params WHERE key = ? ORDER BY project_id", key);
    }
}
