/*
 * Both flags start false and are set by the host through setFirstPage and bindButton. onKeyUp
 * reads them on each back key, so they can change while the view lives.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.view.KeyEvent;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.cordova.CordovaWebView;

/**
 * Back key: with the button bound, the page gets a "backbutton" event; otherwise the first page
 * asks before exiting.
 */
public class MyWebView extends CordovaWebView {
    private boolean firstPage, buttonBound;

    public MyWebView(Context context) {
        super(context);
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    public void bindButton(boolean bound) {
        buttonBound = bound;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the back key is handled here; all other keys keep the base behavior.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyUp(keyCode, event);
        if (buttonBound) {
            // The event is dispatched on document, and the null callback discards the script's
            // result.
            evaluateJavascript("document.dispatchEvent(new Event('backbutton'))", null);
            return true;
        }
        if (firstPage && getContext() instanceof ContentViewActivity) {
            ((ContentViewActivity) getContext()).confirmExitHandler();
            return true;
        }
        // Returning false leaves the key unconsumed, so the window's usual back handling applies.
        return false;
    }
}
