package hu.jalmetra.aranyhomok.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.aranyhomok.R;

/**
 * Base of the native screens: the app header with a working back button, and setLayout to put
 * the screen's own view under it.
 */
public class NativePageBase extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ApplicationContext.getInstance().setActiveActivity(this);
		setContentView(R.layout.header);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void setLayout(View view) {
		((ViewGroup) findViewById(R.id.layout)).addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
