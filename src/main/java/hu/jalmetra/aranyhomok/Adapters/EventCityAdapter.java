/*
 * Binds a list of cities into a RecyclerView: each row is the single TextView from item_city, its
 * background shows whether the city is in the selected list, and a tap hands that row's city to
 * the subclass's onSelected. The adapter keeps both lists by reference and copies neither, so the
 * caller's later changes show after it notifies the adapter.
 */
package hu.jalmetra.aranyhomok.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.aranyhomok.R;

import java.util.List;

/**
 * One row per city; the selected ones are highlighted. A tapped row is reported to onSelected.
 */
public abstract class EventCityAdapter extends RecyclerView.Adapter<EventCityAdapter.Holder> {
    private final List<EventCity> cities;
    /**
     * May be null, which leaves every row unhighlighted; membership goes through contains, so it
     * rests on EventCity's equals.
     */
    private final List<EventCity> selected;

    public EventCityAdapter(List<EventCity> cities, List<EventCity> selected) {
        this.cities = cities;
        this.selected = selected;
    }

    public abstract void onSelected(EventCity city);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires item_city's root view to be a TextView, which the holder keeps as the
        // row's only view.
        return new Holder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final EventCity city = cities.get(position);
        holder.name.setText(city.getName());
        holder.name.setBackgroundResource(selected != null && selected.contains(city) ? R.color.pages_row_selected : R.color.pages_row);
        // The listener is set again on every bind so a recycled row reports the city it now shows,
        // not the one it first showed.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelected(city);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView view) {
            super(view);
            name = view;
        }
    }
}
