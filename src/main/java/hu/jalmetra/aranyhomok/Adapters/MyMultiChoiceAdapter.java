/*
 * Shows content categories as CheckedTextView rows and keeps their state in the boolean array
 * handed in, indexed like the category list. The constructor may overwrite that array from a list
 * of ids, each row's click flips its slot and the view, and getSelectedCategories walks the array
 * to collect the ids of the set slots. Because the array is the caller's own, the caller sees each
 * change as well.
 */
package hu.jalmetra.aranyhomok.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;

/**
 * Category list with a check box per row and the category's icon file. Rows start checked as in
 * {@code checked}, or, when a selection is given, as the ids in it; a tap toggles a row.
 */
public class MyMultiChoiceAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ContentCategory> categories;
    /**
     * Needs at least categories.size() slots, since slot i belongs to category i; a shorter array
     * throws when the selection is applied or a row is bound.
     */
    private final boolean[] checked;
    private final int layoutRes;
    private final Hashtable<Integer, String> icons;

    /** layoutRes 0 means the platform's multiple-choice row; a given layout must be a CheckedTextView. */
    public MyMultiChoiceAdapter(Context context, ArrayList<ContentCategory> categories, boolean[] checked, int layoutRes,
                                ArrayList<Integer> selected, Hashtable<Integer, String> icons) {
        this.context = context;
        this.categories = categories;
        this.checked = checked;
        this.layoutRes = layoutRes != 0 ? layoutRes : android.R.layout.simple_list_item_multiple_choice;
        this.icons = icons;
        if (selected != null) {
            // Every slot is rewritten, so a given selection wins over the array's old values; e.g.
            // selected [3] over categories with ids 1 and 3 gives {false, true}.
            for (int i = 0; i < categories.size(); i++) checked[i] = selected.contains(categories.get(i).getId());
        }
    }

    public ArrayList<Integer> getSelectedCategories() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            if (checked[i]) ids.add(categories.get(i).getId());
        }
        return ids;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return categories.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast fails unless the layout's root is a CheckedTextView; the default platform row
        // is one.
        final CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutRes, parent, false));
        ContentCategory cat = categories.get(position);
        row.setText(cat.getName());
        row.setChecked(checked[position]);
        Drawable icon = null;
        String path = icons.get(cat.getId());
        if (path != null) {
            // A relative path is joined to the app path; e.g. "icons/a.png" becomes the app path +
            // separator + "icons/a.png".
            icon = Drawable.createFromPath(new File(path).isAbsolute() ? path : ApplicationContext.getAppPath() + File.separator + path);
            // Half the platform's launcher icon size, in pixels, gives the square bounds;
            // setCompoundDrawables draws nothing without bounds set by hand.
            int size = row.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size) / 2;
            if (icon != null) icon.setBounds(0, 0, size, size);
        }
        // Also called with null so a recycled row loses the icon of the category it showed before.
        row.setCompoundDrawables(icon, null, null, null);
        // The click flips the shared slot as well as the view, so the state survives row recycling
        // and reaches getSelectedCategories.
        row.setOnClickListener(v -> {
            checked[position] = !checked[position];
            row.setChecked(checked[position]);
        });
        return row;
    }
}
