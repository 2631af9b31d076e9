/*
 * Intercepts link navigation in the Cordova web view: an http or https URL starts WebActivity with
 * the URL as its extra and returns true so this view does not load it, while every other URL goes
 * to the base client's own handling.
 */
package hu.jalmetra.aranyhomok;

import android.content.Intent;
import android.webkit.WebView;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.cordova.CordovaWebView;
import hu.jalmetra.EContentViewer.cordova.CordovaWebViewClient;
import hu.jalmetra.aranyhomok.Activity.WebActivity;

/** External http(s) links open in the app's WebActivity; the rest go to the content screen. */
public class MLCordovaWebViewClient extends CordovaWebViewClient {

    public MLCordovaWebViewClient(ContentViewActivity ctx, CordovaWebView view) {
        super(ctx, view);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            ctx.startActivity(new Intent(ctx, WebActivity.class).putExtra(WebActivity.EXTRA_URL, url));
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
