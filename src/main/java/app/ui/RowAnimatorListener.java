/*
 * Finishes the home page's row switch animation, in which nextGrid holds the incoming rows. On a
 * normal end the adapter on nextGrid moves to mainGrid and becomes rowsAdapter, both grids are
 * reset, and shownPosition records this listener's position. On cancel only the grids are reset.
 * Both paths clear host.rowAnimator.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class RowAnimatorListener extends AnimatorListenerAdapter {
    public final HomeFragment host;
    public final int position;
    public boolean canceled;

    public RowAnimatorListener(HomeFragment host, int pos) {
        this.host = host;
        this.position = pos;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // onAnimationEnd also follows a cancel, which has already reset the grids.
        if (canceled) {
            return;
        }
        HomeFragment host = this.host;

        androidx.leanback.widget.ItemBridgeAdapter bottomAdapter = (androidx.leanback.widget.ItemBridgeAdapter) host.nextGrid.getAdapter();
        if (bottomAdapter != null) {
            // 1. 设置新数据
            host.mainGrid.setAdapter(bottomAdapter);
            // The grid is set up again with rowsGridConfig after the adapter is swapped in.
            host.setupRowsGrid(host.rowsGridConfig);
            // 2. 记录当前数据
            host.rowsAdapter = bottomAdapter;
        }
        // After the move, nextGrid drops the adapter, so it stays attached to mainGrid alone.
        host.nextGrid.setAdapter(null);

        host.mainGrid.setTranslationX(0);
        host.nextGrid.setTranslationX(0);
        host.nextGrid.setVisibility(View.GONE);
        // shownPosition changes only on a completed switch, never after a cancel.
        host.shownPosition = position;
        host.rowAnimator = null;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // The flag makes the onAnimationEnd call that follows a cancel return early, so a
        // cancelled switch never installs the staged adapter.
        canceled = true;
        host.mainGrid.setTranslationX(0);
        host.nextGrid.setTranslationX(0);
        host.nextGrid.setVisibility(View.GONE);
        host.rowAnimator = null;
    }
}
