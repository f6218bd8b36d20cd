/*
 * Plays scale animations on focus changes: a view that gains focus grows to the given scale, and
 * one that loses it returns to 1, each with an overshoot. The two animators held in the fields are
 * templates and are never started themselves. Every focus change starts a clone, so one shared
 * listener can serve many views at the same moment.
 */
package app.focus;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Focus zoom of tiles. c is the animator played when a view gains focus, d the one played when it
 * loses it; a(view, hasFocus) plays a copy of the matching one on the view, cancelling the other
 * one still running there. FOCUS_LISTENER zooms a focused tile to 1.1 and back.
 */
public final class FocusHelper implements View.OnFocusChangeListener {
    public static final float TILE_SCALE = 1.1f;
    public static final long DURATION_MS = 200L;

    public static final View.OnFocusChangeListener FOCUS_LISTENER = new FocusHelper(TILE_SCALE);

    public ObjectAnimator c;
    public ObjectAnimator d;

    /**
     * Leaves both templates null, so a() does nothing until they are assigned.
     */
    public FocusHelper() {
    }

    private FocusHelper(float scale) {
        c = scaleAnimator(scale);
        d = scaleAnimator(1f);
    }

    private static ObjectAnimator scaleAnimator(float scale) {
        ObjectAnimator animator = new ObjectAnimator();
        animator.setDuration(DURATION_MS);
        animator.setInterpolator(new OvershootInterpolator(2));
        animator.setValues(PropertyValuesHolder.ofFloat("scaleX", scale), PropertyValuesHolder.ofFloat("scaleY", scale));
        return animator;
    }

    public void a(View view, boolean hasFocus) {
        ObjectAnimator template = hasFocus ? c : d;
        if (template == null) {
            return;
        }
        // Cloning keeps the template free of a target, so each view that shares FOCUS_LISTENER
        // gets its own animator.
        ObjectAnimator animator = template.clone();
        animator.setTarget(view);
        // Auto-cancel stops another running animator on this view for the same properties, so a
        // quick loss of focus cuts the zoom-in short.
        animator.setAutoCancel(true);
        animator.start();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        a(view, hasFocus);
    }
}
