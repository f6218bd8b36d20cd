/*
 * Animator listener for the home page that clears the host's animating flag when an animation ends
 * or is cancelled, and on end fades header and content in.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class FadeInListener extends AnimatorListenerAdapter {
    public final HomeFragment host;

    @Override
    public final void onAnimationEnd(Animator animation) {
        host.animating = false;
        host.headerView.setVisibility(View.VISIBLE);
        host.contentView.setVisibility(View.VISIBLE);
        // Both views start visible at alpha 0 and animate to full opacity over 200 ms.
        host.headerView.setAlpha(0f);
        host.contentView.setAlpha(0f);
        host.headerView.animate().alpha(1f).setDuration(200).start();
        host.contentView.animate().alpha(1f).setDuration(200).start();
    }

    public FadeInListener(HomeFragment host) {
        this.host = host;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // Android calls onAnimationEnd after onAnimationCancel, so a cancelled animation still
        // gets the fade-in above.
        host.animating = false;
    }

}
