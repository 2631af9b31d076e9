/*
 * Builds a shared prompt dialog from the ml_dialog_base layout. The constructor fills the title
 * and buttons, so subclasses only supply the two abstract handlers. It hides the title when that
 * text is null or empty, and hides the negative button when its text is null or empty. The
 * question line is filled later through setQuestion, and the colour setters restyle the header and
 * buttons after construction.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.Toolkit;

/** A dialog with an optional title and question and one or two buttons; a button closes it, then calls its handler. */
public abstract class BaseDialog extends Dialog {

    private final TextView tvTitle, tvQuestion;
    private final Button btnPositive, btnNegative;

    public BaseDialog(Context context, String title, String positiveText, String negativeText) {
        super(context);
        // The no-title feature has to be requested before setContentView, which Android requires
        // for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ml_dialog_base);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the dialog spans the screen
        // width and grows only as tall as its content.
        getWindow().setLayout(-1, -2);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvQuestion = (TextView) findViewById(R.id.textView);
        btnPositive = (Button) findViewById(R.id.btnSend);
        btnNegative = (Button) findViewById(R.id.btn2);
        if (Toolkit.isNullOrEmpty(title)) tvTitle.setVisibility(View.GONE);
        else tvTitle.setText(title);
        btnPositive.setText(positiveText);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before the handler, so the dialog is already closed whatever the
                // handler then does.
                dismiss();
                onSend();
            }
        });
        if (Toolkit.isNullOrEmpty(negativeText)) {
            btnNegative.setVisibility(View.GONE);
        } else {
            btnNegative.setText(negativeText);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    onNegativeButtonClicked();
                }
            });
        }
    }

    public void setQuestion(String text) {
        // Visibility is switched on at every call, so a question always shows once set even if the
        // view starts hidden.
        tvQuestion.setVisibility(View.VISIBLE);
        tvQuestion.setText(text);
    }

    public void setPositiveButtonColor(int color) { btnPositive.setBackgroundColor(color); }

    public void setNegativeButtonColor(int color) { btnNegative.setBackgroundColor(color); }

    public void setHeaderColor(int color) { tvTitle.setBackgroundColor(color); }

    public abstract void onSend();

    public abstract void onNegativeButtonClicked();
}
