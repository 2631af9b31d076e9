package hu.jalmetra.aranyhomok.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.R;
import hu.jalmetra.aranyhomok.dialog.CityDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Search form (word and town) whose result is shown on a list page of the content screen, which
 * runs the query from the extras and reports when nothing matched.
 */
public abstract class BaseSearchPage extends Activity {
    protected String lang;
    protected TextView tvTitle;
    private EditText etWord;
    private TextView tvCity;
    private EventCity city;

    /** Towns offered in the town dialog. */
    protected abstract List<EventCity> getCities();

    /** The list page that shows the result. */
    protected abstract int getListPageId();

    /** Extra that carries the chosen town's name. */
    protected String getCityKey() {
        return MyContentViewActivity.KEY_CITY_NAME;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_page);
        lang = getIntent().getStringExtra("lang");
        if (lang == null)
            lang = MyApplicationContext.getAppLang();
        tvTitle = findViewById(R.id.tv_title);
        etWord = findViewById(R.id.et_search_word);
        tvCity = findViewById(R.id.tv_city);
        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<EventCity> selected = new ArrayList<>();
                if (city != null)
                    selected.add(city);
                new CityDialog(BaseSearchPage.this, getCities(), selected) {
                    @Override
                    public void onSelect(List<EventCity> regions) {
                        // One row tapped picks that town; the "all" button clears the choice.
                        city = regions.size() == 1 ? regions.get(0) : null;
                        tvCity.setText(city == null ? getString(R.string.search_city_all) : getString(R.string.search_city, city.getName()));
                    }
                }.show();
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(buildResultIntent());
            }
        });
    }

    /** The list page's intent with the search fields as extras. */
    protected Intent buildResultIntent() {
        Intent intent = new Intent(this, MyContentViewActivity.class);
        intent.putExtra("ContentID", getListPageId());
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.putExtra("lang", lang);
        String word = etWord.getText().toString().trim();
        intent.putExtra(MyContentViewActivity.KEY_SEARCH_WORD, word.isEmpty() ? null : word);
        intent.putExtra(getCityKey(), city == null ? null : city.getName());
        ArrayList<Integer> categories = (ArrayList<Integer>) getIntent().getSerializableExtra("categories");
        if (categories != null)
            intent.putIntegerArrayListExtra("selected_category_ids", categories);
        return intent;
    }
}
