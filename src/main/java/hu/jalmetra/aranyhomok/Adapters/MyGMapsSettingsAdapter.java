/*
 * Backs a list of check boxes, one per GPS category: getView labels each box with the category
 * name, the optional typeface and the icon whose path iconPaths holds under the category id, and
 * ticks it from a private copy of the selected ids. Ticking edits that copy, and
 * getCheckedCategories hands out another copy, so neither the caller's list nor the returned one
 * is tied to the adapter.
 */
package hu.jalmetra.aranyhomok.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Check list of the map's GPS categories (name, and the icon file from iconPaths by category id);
 * getCheckedCategories returns the ticked ids.
 */
public class MyGMapsSettingsAdapter extends BaseAdapter {

	private final Context context;
	private final Hashtable<Integer, String> iconPaths;
	private final ArrayList<GpsCategories> categories;
	private final Typeface typeface;
	private final ArrayList<Integer> checked;

	public MyGMapsSettingsAdapter(Context context, Hashtable<Integer, String> iconPaths, ArrayList<GpsCategories> categories,
			Typeface typeface, ArrayList<Integer> selected) {
		this.context = context;
		this.iconPaths = iconPaths;
		this.categories = categories;
		this.typeface = typeface;
		// Copying keeps the caller's list untouched while the user ticks boxes.
		this.checked = new ArrayList<>(selected);
	}

	public ArrayList<Integer> getCheckedCategories() {
		return new ArrayList<>(checked);
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public GpsCategories getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return categories.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckBox cb = convertView != null ? (CheckBox) convertView : new CheckBox(context);
		final Integer id = categories.get(position).getId();
		// The old listener is cleared before setChecked so rebinding a recycled box doesn't fire
		// the previous row's listener and move its id in or out of checked.
		cb.setOnCheckedChangeListener(null);
		cb.setText(categories.get(position).getName());
		if (typeface != null)
			cb.setTypeface(typeface);
		String icon = iconPaths.get(id);
		// No path for the id, or a file that can't be read, leaves the box without an icon.
		cb.setCompoundDrawablesWithIntrinsicBounds(icon == null ? null : Drawable.createFromPath(icon), null, null, null);
		cb.setChecked(checked.contains(id));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					// The contains check keeps an id from being added twice by ticking; since id
					// is an Integer, remove below drops it by value, not by index.
					if (!checked.contains(id))
						checked.add(id);
				} else
					checked.remove(id);
			}
		});
		return cb;
	}
}
