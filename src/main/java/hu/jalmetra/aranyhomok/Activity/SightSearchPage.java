package hu.jalmetra.aranyhomok.Activity;

import android.os.Bundle;

import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.db.DAO.SightCityDAO;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.R;

import java.util.List;

/** Sight search by word and town (extras "categories", "lang"); the result opens on the sight list. */
public class SightSearchPage extends BaseSearchPage {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText(R.string.search_title_sights);
    }

    @Override
    protected List<EventCity> getCities() {
        return SightCityDAO.getInstance(this).selectAll(lang);
    }

    @Override
    protected int getListPageId() {
        return MyApplicationContext.getSightListPage(lang);
    }
}
