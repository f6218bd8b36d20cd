package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class RowAnimatorListener extends AnimatorListenerAdapter {
    public final HomeFragment host;
    public final int position;

    public RowAnimatorListener(HomeFragment host, int pos) {
        this.host = host;
        this.position = pos;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        HomeFragment host = this.host;

        // The incoming grid's adapter is moved onto the visible grid before the incoming grid is
        // cleared, so the new rows stay on screen.
        androidx.leanback.widget.ItemBridgeAdapter bottomAdapter = (androidx.leanback.widget.ItemBridgeAdapter) host.nextRowsGrid.getAdapter();
        if (bottomAdapter != null) {
            // 1. 设置新数据
            host.rowsGrid.setAdapter(bottomAdapter);
            host.setupRowsGrid(host.rowsGridConfig);
            // 2. 记录当前数据
            host.rowsAdapter = bottomAdapter;
        }
        host.nextRowsGrid.setAdapter(null);

        // End and cancel both reset the translations and hide the incoming grid.
        host.rowsGrid.setTranslationX(0);
        host.nextRowsGrid.setTranslationX(0);
        host.nextRowsGrid.setVisibility(View.GONE);
        // Only a completed animation commits the new position. A cancel keeps the old one.
        host.currentPosition = position;
        host.rowsAnimator = null;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        host.rowsGrid.setTranslationX(0);
        host.nextRowsGrid.setTranslationX(0);
        host.nextRowsGrid.setVisibility(View.GONE);
        host.rowsAnimator = null;
    }
}
