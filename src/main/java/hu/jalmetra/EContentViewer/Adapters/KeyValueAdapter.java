/*
 * Backs a spinner with a string table whose keys are the visible labels. The constructor sorts the
 * keys once, each position indexes that sorted list, and getValue looks up the table entry behind
 * a row. The closed view and the dropdown view are both filled by bind, each with its own platform
 * layout.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/** Spinner adapter over a key → value table: shows the keys (sorted), getValue gives the value of a row. */
public class KeyValueAdapter extends BaseAdapter {

    protected final Context context;
    private final Hashtable<String, String> data;
    private final List<String> keys;

    public KeyValueAdapter(Context context, Hashtable<String, String> data) {
        this.context = context;
        this.data = data;
        // The keys are copied once, so entries added to the table later get no row.
        this.keys = new ArrayList<>(data.keySet());
        // String order is case-sensitive, so uppercase labels sort before lowercase ones, e.g. "B"
        // before "a".
        Collections.sort(keys);
    }

    @Override
    public int getCount() { return keys.size(); }

    @Override
    public Object getItem(int position) { return keys.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    public String getValue(int position) { return data.get(keys.get(position)); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    protected TextView bind(int layout, int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is and only relabelled; otherwise the given layout is
        // inflated.
        TextView tv = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false));
        tv.setText(keys.get(position));
        return tv;
    }
}
