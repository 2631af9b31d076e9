/*
 * Extends the shared search form with a date range. Both bounds are cut to midnight and the end is
 * moved a year ahead. Each date label opens a date picker that rewrites its own calendar and
 * label. Towns come from the event city table and the result page from the language's event list
 * page. The result intent gains the range in milliseconds and an event list type of 0.
 */
package hu.jalmetra.aranyhomok.Activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.db.DAO.EventCityDAO;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Event search by word, city and dates (extras "categories", "lang"); the result opens on the
 * event list. The dates default to today and a year from today.
 */
public class EventSearchPage extends BaseSearchPage {
    private final Calendar from = Calendar.getInstance();
    private final Calendar to = Calendar.getInstance();
    /**
     * Locale.US keeps the formatted digits ASCII whatever the device locale is.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private TextView tvFrom, tvTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText(R.string.search_title_events);
        // Clearing the time fields makes both bounds day starts, so 14:35 today becomes 00:00
        // today.
        for (Calendar c : new Calendar[]{from, to}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        // The end becomes 00:00 on the same date next year; from 29 February, Calendar clamps the
        // result to 28 February.
        to.add(Calendar.YEAR, 1);
        tvFrom = initDate(R.id.tv_date_from, from, R.string.search_date_from);
        tvTo = initDate(R.id.tv_date_to, to, R.string.search_date_to);
    }

    /**
     * Shows a date field labelled with its calendar's value and binds a picker that edits that
     * same calendar instance, so buildResultIntent reads the picked dates straight from from and
     * to.
     */
    private TextView initDate(int viewId, final Calendar cal, final int label) {
        final TextView tv = findViewById(viewId);
        tv.setVisibility(View.VISIBLE);
        tv.setText(getString(label, sdf.format(cal.getTime())));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(EventSearchPage.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // set(year, month, day) keeps the midnight time already in the calendar,
                        // so picked dates stay day starts; month is 0-based in both DatePicker and
                        // Calendar.
                        cal.set(year, month, day);
                        tv.setText(getString(label, sdf.format(cal.getTime())));
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        return tv;
    }

    @Override
    protected List<EventCity> getCities() {
        return EventCityDAO.getInstance(this).selectAll(lang);
    }

    @Override
    protected int getListPageId() {
        return MyApplicationContext.getEventListPageId(lang);
    }

    /** Day starts; the list page extends the end to the end of that day. */
    @Override
    protected Intent buildResultIntent() {
        Intent intent = super.buildResultIntent();
        intent.putExtra("eventFrom", from.getTimeInMillis());
        intent.putExtra("eventTo", to.getTimeInMillis());
        intent.putExtra("eventListType", 0);
        return intent;
    }
}
