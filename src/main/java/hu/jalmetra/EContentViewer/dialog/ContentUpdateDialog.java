/*
 * Turns the base dialog into an update-now / later prompt that cannot be cancelled, mapping the
 * positive button to onUpdate and the negative one to onLater. showText rebuilds the question
 * after construction and after each setter, so message and size can be set in any order.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.content.Context;

import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.Toolkit;

/** Offers a content update (now / later) with its message and download size. */
public abstract class ContentUpdateDialog extends BaseDialog {

    private String message;
    private float size;

    public ContentUpdateDialog(Context context) {
        super(context, context.getString(R.string.title_dialog_content_update),
                context.getString(R.string.btn_update_now), context.getString(R.string.btn_later));
        setCancelable(false);
        showText();
    }

    /** Download size in MB. */
    public void setSize(float megabytes) {
        size = megabytes;
        showText();
    }

    public void setUpdateMessage(String text) {
        message = text;
        showText();
    }

    private void showText() {
        // A null or empty message falls back to the default msg_content_update text.
        String text = Toolkit.isNullOrEmpty(message) ? getContext().getString(R.string.msg_content_update) : message;
        // The size line is added only for a positive size, so the default 0 shows the message
        // alone; a size of 12.5 adds a second line formatted by msg_download_size.
        setQuestion(size > 0 ? text + "\n" + getContext().getString(R.string.msg_download_size, size) : text);
    }

    @Override
    public void onSend() { onUpdate(); }

    @Override
    public void onNegativeButtonClicked() { onLater(); }

    public abstract void onUpdate();

    public abstract void onLater();
}
