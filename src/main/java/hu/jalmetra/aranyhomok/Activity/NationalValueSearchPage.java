package hu.jalmetra.aranyhomok.Activity;

import android.os.Bundle;

import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueStoreDAO;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.R;

import java.util.ArrayList;
import java.util.List;

/**
 * National value search by word and town; the town is the value store (named after its town)
 * that holds the value. The result opens on the national value list.
 */
public class NationalValueSearchPage extends BaseSearchPage {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText(R.string.search_title_national_values);
    }

    @Override
    protected List<EventCity> getCities() {
        List<EventCity> towns = new ArrayList<>();
        for (NationalValue.ValueStore store : NationalValueStoreDAO.getInstance(this).selectAll(lang)) {
            EventCity town = new EventCity();
            town.setName(store.getName());
            towns.add(town);
        }
        return towns;
    }

    @Override
    protected String getCityKey() {
        return MyContentViewActivity.KEY_NATIONAL_VALUE_STORE_NAME;
    }

    @Override
    protected int getListPageId() {
        return MyApplicationContext.getNationalValueListPage(lang);
    }
}
