/*
 * Lets the base KeyValueAdapter build each row and then only swaps its typeface, so layout and
 * data stay the base's while every row shows in Ubuntu Regular, fetched through TypeFaceHandler on
 * each bind.
 */
package hu.jalmetra.aranyhomok.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Hashtable;

import hu.jalmetra.EContentViewer.Adapters.KeyValueAdapter;
import hu.jalmetra.aranyhomok.TypeFaceHandler;

/** The key-value spinner adapter in the app's font. */
public class MyKeyValueAdapter extends KeyValueAdapter {

    public MyKeyValueAdapter(Context context, Hashtable<String, String> data) { super(context, data); }

    @Override
    protected TextView bind(int layout, int position, View convertView, ViewGroup parent) {
        TextView tv = super.bind(layout, position, convertView, parent);
        tv.setTypeface(TypeFaceHandler.getUbuntuRegular(context));
        return tv;
    }
}
