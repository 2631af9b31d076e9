/*
 * Turns the no-connection dialog into a mobile-data warning. It sets the title and shows the main
 * button as a download action that dismisses and then calls onDownload. The settings and exit
 * buttons stay as the parent wired them. The message is rebuilt from the stored text and size
 * after construction and after each setter.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.content.Context;
import android.view.View;

import hu.jalmetra.EContentViewer.R;

/** On mobile data: download anyway (with its size), choose Wi-Fi, or exit. */
public abstract class NetCheckDialog2 extends NetCheckDialog1 {

    private String message;
    private float size;

    public NetCheckDialog2(Context context) {
        super(context);
        tvTitle.setText(R.string.title_mobile_data);
        message = context.getString(R.string.msg_mobile_data);
        btMain.setText(R.string.btn_download);
        btMain.setVisibility(View.VISIBLE);
        btMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onDownload();
            }
        });
        showText();
    }

    /** Download size in MB. */
    public void setSize(float megabytes) {
        size = megabytes;
        showText();
    }

    public void setDialogMessage(int resId) {
        message = getContext().getString(resId);
        showText();
    }

    private void showText() {
        // The size line is added only for a positive size; the default 0 leaves the plain message.
        tvMessage.setText(size > 0 ? message + "\n" + getContext().getString(R.string.msg_download_size, size) : message);
    }

    public abstract void onDownload();
}
