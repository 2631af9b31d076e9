/*
 * Shows a tour's schematic map beside its list of stops. The tour is read by the id and language
 * in the intent, and the picture is decoded from map.png in that tour's directory. The stops are
 * sorted by their order value and numbered from 1, and the stop whose id equals the intent's
 * tourItemId is checked. A missing file gives no picture, and an unknown tour gives an empty list.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Schematic map of a map-type-1 tour: the map image from the tour pack
 * (&lt;toursDir&gt;/&lt;tourId&gt;/map.png) over the numbered stops, the current stop checked.
 */
public class SchematicMapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ml_schematic_map);
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		int tourId = getIntent().getIntExtra("tourId", 0);
		int tourItemId = getIntent().getIntExtra("tourItemId", 0);
		Tour tour = TourDAO.getInstance(this).selectByIdAndLang(tourId, getIntent().getStringExtra("lang"));

		((ImageView) findViewById(R.id.iv_schematic_map)).setImageBitmap(BitmapFactory.decodeFile(
				ApplicationContext.getToursDir() + File.separator + tourId + File.separator + "map.png"));
		// The items are copied, so sorting never reorders the tour's own list.
		List<TourItem> items = tour == null ? new ArrayList<TourItem>() : new ArrayList<TourItem>(tour.getItems());
		Collections.sort(items, new Comparator<TourItem>() {
			@Override
			public int compare(TourItem a, TourItem b) {
				return Integer.compare(a.getOrder(), b.getOrder());
			}
		});
		List<String> names = new ArrayList<>();
		ListView lv = (ListView) findViewById(R.id.lv_stops);
		for (TourItem item : items)
			names.add((names.size() + 1) + ". " + item.getName());
		lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
		// When no stop matches tourItemId, no row is checked.
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).getId() == tourItemId)
				lv.setItemChecked(i, true);
	}
}
