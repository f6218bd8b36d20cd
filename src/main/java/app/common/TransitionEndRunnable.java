/*
 * The task is posted to run when a background fade has finished. It puts the final drawable back
 * in place of the two-layer TransitionDrawable. The match against the view's current drawable is
 * by reference, so an older task whose fade was replaced does nothing.
 */
package app.common;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import app.ui.MoviesFragment;
import base.BaseFragment;

/**
 * Ends a background cross-fade of a page: run when the fade is over, it puts the final drawable
 * in place of the TransitionDrawable, unless another fade has replaced it meanwhile. type names
 * the page kind the owner is and so where the fade runs: 3 = the movies page (its background
 * image view), 2 = the simple home page and 4 = the search page (the page's root view background).
 */
public final class TransitionEndRunnable implements Runnable {
    public final BaseFragment owner;
    public final TransitionDrawable transition;
    public final Drawable target;
    public final int type;

    public TransitionEndRunnable(BaseFragment owner, TransitionDrawable transition, Drawable target, int type) {
        this.owner = owner;
        this.transition = transition;
        this.target = target;
        this.type = type;
    }

    @Override
    public void run() {
        if (type == 3) {
            // The cast assumes type 3 comes only with a MoviesFragment owner; any other owner
            // throws ClassCastException here.
            MoviesFragment movies = (MoviesFragment) owner;
            if (movies.bgImage != null && movies.bgImage.getDrawable() == transition) {
                movies.bgImage.setImageDrawable(target);
            }
            return;
        }
        // Every type other than 3 takes this path; a null rootView makes it do nothing.
        if (owner.rootView != null && owner.rootView.getBackground() == transition) {
            owner.rootView.setBackground(target);
        }
    }
}
