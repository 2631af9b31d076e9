/*
 * Receives console output and alert() calls from the page's web view. Console lines go to the
 * debug log with their source and line, and each alert becomes a native modal dialog.
 */
package hu.jalmetra.EContentViewer.cordova;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Page console lines go to the log; alert() shows a native dialog. */
public class CordovaChromeClient extends WebChromeClient {
    protected final Activity ctx;
    protected CordovaWebView appView;

    public CordovaChromeClient(Activity ctx, CordovaWebView view) {
        this.ctx = ctx;
        appView = view;
    }

    public void setWebView(CordovaWebView view) {
        appView = view;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage m) {
        LOG.d("CordovaLog", m.message() + " (" + m.sourceId() + ":" + m.lineNumber() + ")");
        // Returning true marks the message as handled, so the web view does not log it again by
        // itself.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The dialog cannot be cancelled, so the page's alert() stays blocked until OK confirms
        // the JsResult.
        new AlertDialog.Builder(ctx).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, w) -> result.confirm()).show();
        // Returning true tells the web view that this client shows the dialog and will confirm the
        // result.
        return true;
    }
}
