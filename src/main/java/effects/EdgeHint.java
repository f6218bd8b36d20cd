/*
 * Keeps the running animator and the view it moves, so every path through cancel stops the
 * animation and zeroes translationX; play relies on this to start each shake from rest.
 */
package effects;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * A short sideways shake of a view, telling that focus stands at the edge of a row. One shake runs
 * at a time: a new one, cancel and release end the one before and put its view back in place.
 */
public final class EdgeHint {
    public static final long DURATION_MS = 300L;

    /** How far the view moves each way, in px. */
    public final int distance;
    private ObjectAnimator animator;
    private View target;

    public EdgeHint(int distance) {
        this.distance = distance;
    }

    public void play(View view) {
        cancel();
        target = view;
        float d = distance;
        // With distance 10 the keyframes are 0, -10, 10, -5, 5, 0 px, spread evenly over
        // DURATION_MS, so the view swings left first, halves its swing and ends at rest.
        animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0F, -d, d, -d / 2F, d / 2F, 0F);
        animator.setDuration(DURATION_MS);
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (target != null) {
            // cancel leaves target set, so a later cancel zeroes the same view again; only release
            // forgets it.
            target.setTranslationX(0F);
        }
    }

    public void release() {
        cancel();
        target = null;
    }
}
