/*
 * Shows HTML text in a full-screen, non-cancelable WebView dialog with one exit control, chosen by
 * withButton. When withButton is true, the forward button calls onForward and then closes the
 * dialog; otherwise the back icon calls onBack and then closes it. The constructor stores text and
 * withButton before calling init(), which reads both.
 */
package hu.jalmetra.aranyhomok.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import hu.jalmetra.aranyhomok.R;

public abstract class InfoDialog extends Dialog {

    private String text;
    private ImageView ivBack;
    private Button btForward;
    private boolean withButton;

    public InfoDialog(Context context, String text, boolean withButton) {
        super(context, R.style.FullScreenDialog);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fills the screen both ways.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        setContentView(R.layout.dialog_info);
        this.setCancelable(false);
        this.text = text;
        this.withButton = withButton;
        init();
    }

    private void init() {
        ivBack = findViewById(R.id.iv_quit);
        btForward = findViewById(R.id.bt_forward);
        if (withButton) {
            // INVISIBLE rather than GONE, so the icon keeps its space in the layout but takes no
            // taps.
            ivBack.setVisibility(View.INVISIBLE);
            btForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onForward();
                    dismiss();
                }
            });
        } else {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                    dismiss();
                }
            });
            // GONE takes the button out of the layout, so setButtonText has no visible effect in
            // this mode.
            btForward.setVisibility(View.GONE);
        }

        text = "<link rel=\"stylesheet\" type=\"text/css\" href=\"nlvk_jatek_info_formazott.css\" />" + text;
        WebView webView = findViewById(R.id.wv);
        // The asset base URL lets the relative stylesheet href prepended above resolve to a file
        // in the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "UTF-8", null);

    }

    public abstract void onBack();

    public abstract void onForward();

    public void setButtonText(String text) {
        btForward.setText(text);
    }
}
