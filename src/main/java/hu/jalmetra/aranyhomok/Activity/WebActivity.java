/*
 * Shows the page from the EXTRA_URL extra in a WebView with JavaScript enabled. A non-cancelable
 * progress dialog is shown while each page loads and dismissed when it finishes. A help overlay
 * sits over the page until the first launch where the user touches it; from then on a stored
 * preference keeps it hidden.
 */
package hu.jalmetra.aranyhomok.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import hu.jalmetra.aranyhomok.MyPreferences;
import hu.jalmetra.aranyhomok.R;

public class WebActivity extends Activity {

    public static final String EXTRA_URL = "url_";

    private String url;

    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        url = getIntent().getStringExtra(EXTRA_URL);

        // The dialog is not cancelable, so Back cannot close it; only onPageFinished or onDestroy
        // dismiss it.
        pd = new ProgressDialog(this, R.style.MyTheme);
        pd.setCancelable(false);

        initUI();
    }

    @Override
    protected void onDestroy() {
        // A page still loading leaves the dialog showing; its window goes with the activity, and a
        // page that starts later shows it no more.
        if (pd.isShowing()) pd.dismiss();
        super.onDestroy();
    }

    private void initUI() {

        final RelativeLayout rlLayer = findViewById(R.id.rl_layer);
        final WebView wv = findViewById(R.id.wv);

        // Touches on the overlay are passed to the WebView and mark the help as seen. Returning
        // false lets the overlay's own click handling run, so a tap also hides it.
        rlLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                wv.onTouchEvent(event);
                MyPreferences.saveHelpShown(WebActivity.this, true);
                return false;
            }
        });

        // Once the help is marked as seen, later launches start without the overlay.
        if (MyPreferences.isHelpShown(this)) rlLayer.setVisibility(View.GONE);

        wv.getSettings().setJavaScriptEnabled(true);

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The check keeps a page that starts after destruction from showing the dialog on
                // a window that is gone.
                if (!isDestroyed()) pd.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // dismiss is wrapped because it can throw IllegalArgumentException if the dialog's
                // window is no longer attached.
                if (pd != null && pd.isShowing()) {
                    try {
                        pd.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        wv.loadUrl(url);

        rlLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlLayer.setVisibility(View.GONE);
            }
        });
    }

}
