package hu.jalmetra.EContentViewer.cordova;

import android.content.Context;
import android.webkit.WebView;

/** The web view that shows the content pages. */
public class CordovaWebView extends WebView {
    public CordovaWebView(Context context) {
        super(context);
    }
}
