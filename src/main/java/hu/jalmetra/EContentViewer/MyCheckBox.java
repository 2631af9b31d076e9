/*
 * Shows a two-state tick as one of two drawable resources and tells an optional listener of each
 * change. The image stays in step with the flag because setChecked and setDrawable both end in
 * refresh. Until setDrawable is called, both ids are 0 and the view keeps the image its layout
 * attributes gave it.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/** A tick box drawn with two images; a tap toggles it and every setChecked reports to the listener. */
public class MyCheckBox extends ImageView {

    public interface MyCheckBoxListener {
        void onChecked(boolean isChecked);
    }

    private boolean checked;
    private int drawableOn, drawableOff;
    private MyCheckBoxListener listener;

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { setChecked(!checked); }
        });
    }

    public void setDrawable(int checkedRes, int uncheckedRes) {
        drawableOn = checkedRes;
        drawableOff = uncheckedRes;
        refresh();
    }

    public void setChecked(boolean isChecked) {
        checked = isChecked;
        refresh();
        // The listener fires even when the new state equals the old one, and it receives the
        // requested value.
        if (listener != null) listener.onChecked(isChecked);
    }

    public boolean isChecked() { return checked; }

    public void setListener(MyCheckBoxListener l) { listener = l; }

    public MyCheckBoxListener getListener() { return listener; }

    private void refresh() {
        int res = checked ? drawableOn : drawableOff;
        // Resource id 0 is skipped, so an unset drawable leaves the current image in place instead
        // of clearing it.
        if (res != 0) setImageResource(res);
    }
}
