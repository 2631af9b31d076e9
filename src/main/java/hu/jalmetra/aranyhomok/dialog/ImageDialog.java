/*
 * Shows an image in a title-less dialog whose window width and height both come from the first
 * element of the screen dimension array, which makes the window square. One constructor loads a
 * drawable resource into the dialog_image layout over a transparent background. The other scales a
 * Bitmap and uses a bare ImageView as the whole content over black.
 */
package hu.jalmetra.aranyhomok.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.R;

public class ImageDialog extends Dialog {

    public ImageDialog(Context context, int resource) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int[] dimen = MyApplicationContext.getScreenDimension();
        getWindow().setLayout(dimen[0], dimen[0]);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
        getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        setContentView(R.layout.dialog_image);
        ImageView iv = findViewById(R.id.iv);
        iv.setImageResource(resource);
    }

    public ImageDialog(Context context, Bitmap bitmap) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int dimen = MyApplicationContext.getScreenDimension()[0];
        getWindow().setLayout(dimen, dimen);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.black)));
        getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        int width = bitmap.getWidth();
        // Keeps the aspect ratio at the new width. For example, with dimen 1080 and a 540x300
        // bitmap, the factor is 2.0 and newHeight is 600.
        int newHeight = (int) (bitmap.getHeight() * ((float) dimen / width));
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, dimen, newHeight, false);
        ImageView iv = new ImageView(context);
        iv.setAdjustViewBounds(true);
        // CENTER draws the already scaled bitmap at its own size, so no second scaling happens in
        // the view.
        iv.setScaleType(ImageView.ScaleType.CENTER);
        iv.setBackgroundResource(R.drawable.bg_et);
        iv.setImageBitmap(scaledBitmap);
        setContentView(iv);
    }
}
