/*
 * Shows a non-cancelable connection-problem dialog with retry, settings and exit buttons, and
 * leaves the retry and settings actions to subclasses. Retry closes the dialog and then calls
 * onAgain. Settings calls onSettings and leaves the dialog open. Exit only closes the dialog, with
 * no callback. The title and message text are set from string resource ids after construction.
 */
package hu.jalmetra.aranyhomok.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.aranyhomok.R;

public abstract class NetCheckDialog3 extends Dialog {
    private Button btAgain;
    private Button btConnectionSettings;
    private Button btExit;
    private TextView tvTitle, tvMessage;

    public NetCheckDialog3(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.dialog_netcheck3);
        // With back and outside taps disabled, the three buttons are the only way out of this
        // dialog.
        setCancelable(false);
        initUI();
    }

    private void initUI() {
        tvMessage = findViewById(R.id.tv_message);
        tvTitle = findViewById(R.id.tv_title);
        btAgain = findViewById(R.id.bt_again);
        btConnectionSettings = findViewById(R.id.bt_settings);
        btExit = findViewById(R.id.bt_exit);
        // The retry button closes the dialog and retries.
        btAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onAgain();
            }
        });
        btConnectionSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no dismiss here, so the dialog stays open after onSettings returns.
                onSettings();
            }
        });
        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without any callback, so the subclass gets no signal that the user chose
                // to exit.
                dismiss();
            }
        });
    }

    public abstract void onAgain();

    public abstract void onSettings();

    public void setDialogTitle(int resId) {
        // The null check covers a layout that lacks this view id, in which case findViewById in
        // initUI returned null.
        if (tvTitle != null) {
            tvTitle.setText(resId);
        }
    }

    public void setDialogMessage(int resId) {
        if (tvMessage != null) {
            tvMessage.setText(resId);
        }
    }

}
