/*
 * Builds a title-less, full-width dialog from ml_dialog_base with an optional title, a positive
 * button, an optional negative button and a container that subclasses fill through addView and
 * setQuestion. A title for which Toolkit.isNullOrEmpty is true hides the title view, and the same
 * test on the negative text hides that button. Each button closes the dialog first and then calls
 * its abstract callback, onSend or onNegativeButtonClicked.
 */
package hu.jalmetra.aranyhomok.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.aranyhomok.R;
import hu.jalmetra.aranyhomok.TypeFaceHandler;

public abstract class ML_BaseDialog extends Dialog {

    /**
     * Package-private, so subclasses in this package can reach the views and the typeface handler
     * directly.
     */
    TextView tvTitle, tvQuestion;
    LinearLayout layout;
    TypeFaceHandler tfh;
    Button btnPositive, btnNegative;

    public ML_BaseDialog(Context context, String title, String positiveButtonText, String negativeButtonText) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ml_dialog_base);
        // Full width, and as tall as the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tfh = new TypeFaceHandler(context);
        tvTitle = findViewById(R.id.tvTitle);
        tvQuestion = findViewById(R.id.textView);
        layout = findViewById(R.id.layout);
        btnPositive = findViewById(R.id.btnSend);
        btnNegative = findViewById(R.id.btn2);

        if (!Toolkit.isNullOrEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setTypeface(tfh.getRobotoLight());
        } else {
            hideTitle();
        }

        btnPositive.setText(positiveButtonText);
        btnPositive.setTypeface(tfh.getRobotoLight());
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before onSend, so the dialog is already closing even if onSend
                // throws.
                dismiss();
                onSend();
            }
        });

        if (!Toolkit.isNullOrEmpty(negativeButtonText)) {
            // Set visible explicitly, so the negative button shows whatever visibility the layout
            // gives it by default.
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setText(negativeButtonText);
            btnNegative.setTypeface(tfh.getRobotoLight());
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    onNegativeButtonClicked();
                }
            });
        } else {
            btnNegative.setVisibility(View.GONE);
        }
    }

    /**
     * Appends after whatever the container already holds. The container is looked up in the
     * constructor, so this can be called at any time after construction.
     */
    public void addView(View v) {
        layout.addView(v);
    }

    public void hideTitle() {
        tvTitle.setVisibility(View.GONE);
    }

    /**
     * Makes the question view visible in case the layout hides it, then applies the same light
     * font as the title and buttons.
     */
    public void setQuestion(String text) {
        tvQuestion.setVisibility(View.VISIBLE);
        tvQuestion.setText(text);
        tvQuestion.setTypeface(tfh.getRobotoLight());
    }

    public abstract void onSend();

    public abstract void onNegativeButtonClicked();
}
