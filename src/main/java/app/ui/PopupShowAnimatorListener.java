/*
 * Waits for a HomeFragment animation to finish, then shows the fragment's popup window over its
 * root view and fades the popup content in over 200 ms. Both callbacks clear the fragment's
 * animating flag.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import popup.PopupWindowHolder;

public final class PopupShowAnimatorListener extends AnimatorListenerAdapter {
    public final HomeFragment fragment;
    /**
     * Once a cancel sets this flag it is never cleared, so this instance never shows the popup
     * after that.
     */
    public boolean canceled;

    @Override
    public final void onAnimationCancel(Animator animator) {
        // A cancel clears the flag but does not show the popup; onAnimationEnd follows it.
        this.canceled = true;
        this.fragment.animating = false;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        HomeFragment homeFragment = this.fragment;
        homeFragment.animating = false;
        if (this.canceled) {
            return;
        }
        PopupWindowHolder popupHolder = homeFragment.popupHolder;
        ViewGroup rootView = homeFragment.rootView;
        // 51 = Gravity.TOP | Gravity.LEFT
        popupHolder.window.showAtLocation(rootView, 51, 0, 0);
        View contentView = this.fragment.popupHolder.window.getContentView();
        if (contentView != null) {
            // Starting from fully transparent makes the fade visible even if the view was opaque
            // before.
            contentView.setAlpha(0.0F);
            contentView.animate().alpha(1.0F).setDuration(200L).start();
        }
    }

    public PopupShowAnimatorListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }
}
