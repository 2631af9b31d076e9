/*
 * Sends each link the page follows to ContentViewActivity.handleUrl, and that method's answer
 * decides whether the web view loads the URL itself. After each page load finishes, the view is
 * made visible and the screen runs its script.
 */
package hu.jalmetra.EContentViewer.cordova;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;

/** Hands the page's links to the content screen and shows the page once it has loaded. */
public class CordovaWebViewClient extends WebViewClient {
    protected final ContentViewActivity ctx;
    protected CordovaWebView appView;

    public CordovaWebViewClient(ContentViewActivity ctx, CordovaWebView view) {
        this.ctx = ctx;
        appView = view;
    }

    public void setWebView(CordovaWebView view) {
        // This replaces the view that onPageFinished makes visible.
        appView = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True means the activity has handled the URL and the web view stays on the current page.
        return ctx.handleUrl(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        appView.setVisibility(View.VISIBLE);
        ctx.loadJavaScript();
    }
}
