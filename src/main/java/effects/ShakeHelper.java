/*
 * Shakes a view along X or Y with one ObjectAnimator that names the property by string. shake
 * stops the previous animator and resets the previous view on both axes before it keeps the new
 * view, so two shakes never overlap on screen.
 */
package effects;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Shakes a view that cannot move further (the edge of a grid): a short back-and-forth of distance
 * pixels along one axis. One shake runs at a time; a new one stops the one before.
 */
public final class ShakeHelper {
    public static final long DURATION_MS = 300L;

    public final int distance;
    public ObjectAnimator animator;
    public View target;

    public ShakeHelper(int distance) {
        this.distance = distance;
    }

    public void shakeHorizontal(View view) {
        shake(view, "translationX");
    }

    public void shakeVertical(View view) {
        shake(view, "translationY");
    }

    private void shake(View view, String property) {
        stopShake();
        resetShake();
        target = view;
        // With distance 20 the keyframes are 0, 20, -20, 10, 0 px: one full swing each way, then
        // half back, ending at rest after DURATION_MS.
        animator = ObjectAnimator.ofFloat(view, property, 0f, distance, -distance, distance / 2f, 0f);
        animator.setDuration(DURATION_MS);
        animator.start();
    }

    /**
     * Stops the running shake where it is.
     */
    public void stopShake() {
        // The view is left at its current offset; a caller that wants it back in place also calls
        // resetShake.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Puts the last shaken view back in its place.
     */
    public void resetShake() {
        if (target != null) {
            // Both axes are zeroed because the stored view may have been shaken on either one.
            target.setTranslationX(0f);
            target.setTranslationY(0f);
            target = null;
        }
    }
}
