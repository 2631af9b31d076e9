/*
 * Flips an ImageView around its vertical axis by animating rotationY between the two angles given
 * at construction over 200 ms, then calls the listener when the animation ends. Each start builds
 * a fresh ObjectAnimator, so one instance can replay the same flip.
 */
package hu.jalmetra.aranyhomok.game;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.widget.ImageView;

public class MyObjectAnimator {
    private static final int DURATION = 200;
    private float from;
    private float to;
    private ObjectAnimator animator;

    public MyObjectAnimator(float from, float to) {
        this.from = from;
        this.to = to;
    }

    public void start(ImageView view, final MyListener listener) {
        animator = ObjectAnimator.ofFloat(view, "rotationY", from, to);
        animator.setDuration(DURATION);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener may be null: the flip still runs, just without a callback.
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public interface MyListener {
        void onAnimationEnd();
    }
}
