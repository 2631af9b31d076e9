/*
 * Shows the about screen inside the shared header layout: it applies the app language, inflates
 * the about body into the header's container, sets up a back-only menu and hides the home button.
 * The version text combines the framework version with the content version of the default project
 * in the requested language. The about text is rendered from HTML when the parameter exists.
 */
package hu.jalmetra.aranyhomok.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.aranyhomok.MyMenuHelper;
import hu.jalmetra.aranyhomok.R;

/** About: the app's name and version, the content version and the project's "about_text" parameter (HTML). */
public class ActivityAbout extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext.updateLanguage(this);
        setContentView(R.layout.header);
        String lang = getIntent().getStringExtra("lang");
        ((LinearLayout) findViewById(R.id.layout)).addView(getLayoutInflater().inflate(R.layout.ml_about, null));
        new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK, findViewById(R.id.baseLayout), lang);
        findViewById(R.id.btnHome).setVisibility(View.GONE);

        String version = getString(R.string.lbl_version, ApplicationContext.getFWVersion());
        Project project = ProjectDAO.getInstance(this).selectByPriKey(ApplicationContext.getDefaultProject(), lang);
        // The content-version line is added only when the default project exists in this language;
        // otherwise only the app version is shown.
        if (project != null) version += "\n" + getString(R.string.lbl_content_version, project.getVersion());
        ((TextView) findViewById(R.id.tv_about_version)).setText(version);

        ProjectParam about = ProjectParamDAO.getInstance(this).selectByKey("about_text");
        // Without the parameter or its value, the text view keeps whatever the layout gives it.
        if (about != null && about.getValue() != null)
            ((TextView) findViewById(R.id.tv_about_text)).setText(Html.fromHtml(about.getValue()));
    }
}
