/*
 * Shows a progress dialog that cannot be cancelled. Its percentage label is recomputed from the
 * progress bar whenever the maximum or the progress changes, so callers only push values through
 * the setters.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.R;

/** Download progress: title, message, bar and percentage; it cannot be cancelled. */
public class DownloadDialog extends Dialog {

    private final TextView tvTitle, tvMessage, tvPercent;
    private final ProgressBar progressBar;

    public DownloadDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_download);
        setCancelable(false);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvPercent = (TextView) findViewById(R.id.tv_percent);
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    public void setDialogTitle(String title) { tvTitle.setText(title); }

    public void setMessage(String message) { tvMessage.setText(message); }

    /**
     * ProgressBar keeps progress within 0..max, also when max is lowered, so the shown percentage
     * stays within 0–100.
     */
    public void setMax(int max) {
        progressBar.setMax(max);
        showPercent();
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        showPercent();
    }

    private void showPercent() {
        int max = progressBar.getMax();
        // The percentage uses float division and then truncates: progress 37 of max 120 gives
        // 30.8, shown as 30%. A max of 0 or less leaves the label empty and avoids division by
        // zero.
        tvPercent.setText(max > 0 ? (int) (100f * progressBar.getProgress() / max) + "%" : "");
    }
}
