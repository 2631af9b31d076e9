/*
 * Shows a bitmap scaled to fit and centred, optionally turned a quarter turn, under a cover drawn
 * from a drawable. onDraw lazily renders the cover into an offscreen bitmap the size of the view,
 * and touches draw a growing path into that bitmap with a clearing paint, so the picture shows
 * through wherever the finger went. Setting a new surface or a size change drops the cover bitmap,
 * so the next draw builds a full cover again.
 */
package hu.jalmetra.aranyhomok.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A picture under a surface that the finger scratches away. */
public class ScratchView extends View {

    private Drawable surface;
    private Bitmap picture, overlay;
    private Canvas overlayCanvas;
    private boolean rotate;
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Matrix matrix = new Matrix();

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CLEAR makes the stroked pixels transparent instead of painting over them.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setStrokeJoin(Paint.Join.ROUND);
        // The width is 32 density-independent pixels converted to pixels; at density 2 the stroke
        // is 64 px wide.
        eraser.setStrokeWidth(32 * getResources().getDisplayMetrics().density);
    }

    public void setScratchSurfaceDrawable(Drawable drawable) {
        surface = drawable;
        // Drops the scratched cover so the next onDraw rebuilds it whole from the new drawable.
        overlay = null;
        invalidate();
    }

    /** rotate: the picture is shown turned by 90 degrees. */
    public void setBackgroundBitmap(Bitmap bitmap, boolean rotate) {
        picture = bitmap;
        this.rotate = rotate;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The cover bitmap must match the view size, so scratching starts again from a full cover
        // after a resize.
        overlay = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (picture != null) {
            // Turned a quarter turn, the shown width is the bitmap's height and the other way
            // round.
            float pw = rotate ? picture.getHeight() : picture.getWidth(), ph = rotate ? picture.getWidth() : picture.getHeight();
            // Fit scale, for example: in a 1000 × 500 view a 400 × 400 picture gets s = min(2.5,
            // 1.25) = 1.25, is drawn 500 × 500 and shifted 250 px right.
            float s = Math.min(w / pw, h / ph);
            matrix.reset();
            if (rotate) {
                // A 90° rotation about the origin maps x to -y, leaving the image left of the
                // origin; shifting by the bitmap's height brings it back to x ≥ 0.
                matrix.postRotate(90);
                matrix.postTranslate(picture.getHeight(), 0);
            }
            // post* calls apply in order: rotation first, then scaling, then centring.
            matrix.postScale(s, s);
            matrix.postTranslate((w - pw * s) / 2, (h - ph * s) / 2);
            canvas.drawBitmap(picture, matrix, null);
        }
        // Zero sizes are skipped because Bitmap.createBitmap rejects a zero width or height.
        if (overlay == null && surface != null && w > 0 && h > 0) {
            overlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            overlayCanvas = new Canvas(overlay);
            surface.setBounds(0, 0, w, h);
            surface.draw(overlayCanvas);
            // The old strokes are forgotten, so they are not redrawn into the fresh cover.
            path.reset();
        }
        if (overlay != null) canvas.drawBitmap(overlay, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a cover the event is not consumed and goes on to other views.
        if (overlay == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture while scratching.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(event.getX(), event.getY());
                // A tiny segment makes a tap without movement leave a round dot.
                path.lineTo(event.getX() + 0.1f, event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
            default:
                // Up, cancel and other actions are consumed but draw nothing.
                return true;
        }
        // The path keeps every stroke so far, and each event redraws all of it; clearing already
        // cleared pixels changes nothing.
        overlayCanvas.drawPath(path, eraser);
        invalidate();
        return true;
    }
}
