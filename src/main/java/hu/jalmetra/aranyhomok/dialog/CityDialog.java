/*
 * Shows a non-cancelable list of EventCity items in a RecyclerView and reports the choice through
 * the abstract onSelect before closing itself. Tapping a row reports a one-item list holding that
 * row, and the OK button reports the whole list passed in as allRegions.
 */
package hu.jalmetra.aranyhomok.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.aranyhomok.Adapters.EventCityAdapter;
import hu.jalmetra.aranyhomok.R;

import java.util.ArrayList;
import java.util.List;

public abstract class CityDialog extends Dialog {
    @BindView(R.id.rv_regions)
    RecyclerView rvRegions;
    @BindView(R.id.bt_ok)
    Button btOk;

    private EventCityAdapter adapter;

    private List<EventCity> allRegions;

    public CityDialog(Context context, List<EventCity> allRegions, List<EventCity> selectedRegions){
        super(context);
        this.allRegions = allRegions;
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        setContentView(R.layout.dialog_regions);
        // Binding must follow setContentView, because ButterKnife looks up the annotated views in
        // the layout just set; earlier, rvRegions and btOk would not be found.
        ButterKnife.bind(this);
        adapter = new EventCityAdapter(allRegions,selectedRegions) {
            @Override
            public void onSelected(EventCity region) {
                // Wraps the single tapped item so that both ways of closing hand onSelect a List.
                List<EventCity> regions = new ArrayList<>();
                regions.add(region);
                onSelect(regions);
                dismiss();
            }
        };
        rvRegions.setAdapter(adapter);
        rvRegions.setLayoutManager(new LinearLayoutManager(getContext()));
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the same allRegions list object the constructor received. With
                // setCancelable(false), this button and a row tap are the only controls here that
                // close the dialog.
                onSelect(allRegions);
                dismiss();
            }
        });
    }

    public abstract void onSelect(List<EventCity> regions);
}
