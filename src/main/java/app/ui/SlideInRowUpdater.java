/*
 * Serves two fragments through one constructor. As a Consumer it slides freshly built home rows in
 * from the side, and as an Action it ends a search page load. The accept path casts the fragment
 * to HomeFragment and treats position as a row position. The run path casts it to
 * SearchPageFragment and treats position as a search request id, so each instance works only on
 * the path that matches its fragment.
 */
package app.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;

import base.BaseFragment;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public final class SlideInRowUpdater implements Consumer, Action {
    public final BaseFragment fragment;
    public final int position;

    @Override
    public final void accept(Object obj) {
        HomeFragment homeFragment = (HomeFragment) this.fragment;
        int position = this.position;
        ArrayObjectAdapter arrayObjectAdapter = (ArrayObjectAdapter) obj;
        // Rows for a category that is no longer selected are dropped without animating.
        if (homeFragment.rowList.getSelectedPosition() == position) {
            // 1 when the new rows come in from the right
            int forward;
            // For example, moving from shown row 2 to row 3 sets forward to 1. With a 1920 px
            // root, the new grid then travels from 1920 to 0 and mainGrid from 0 to -1920. Moving
            // back mirrors the signs.
            if (position > homeFragment.shownPosition) {
                forward = 1;
            } else {
                forward = 0;
            }
            AnimatorSet runningAnimator = homeFragment.rowAnimator;
            // A slide that is still running is cancelled first, so two transitions never drive the
            // grids at once.
            if (runningAnimator != null && runningAnimator.isRunning()) {
                homeFragment.rowAnimator.cancel();
            }
            ViewGroup.MarginLayoutParams mainParams = (ViewGroup.MarginLayoutParams) homeFragment.mainGrid.getLayoutParams();
            ViewGroup.MarginLayoutParams nextParams = (ViewGroup.MarginLayoutParams) homeFragment.nextGrid.getLayoutParams();
            // The top margin chosen by KindRowLoader is applied here, before the rows become
            // visible.
            nextParams.topMargin = homeFragment.contentTopMargin;
            homeFragment.nextGrid.setLayoutParams(nextParams);
            ItemBridgeAdapter bridgeAdapter = new ItemBridgeAdapter(arrayObjectAdapter);
            homeFragment.nextGrid.setAdapter(bridgeAdapter);
            int width = homeFragment.rootView.getWidth();
            float startX;
            if (forward != 0) {
                startX = width;
            } else {
                startX = -width;
            }
            float endX = forward != 0 ? -width : width;
            homeFragment.nextGrid.setTranslationX(startX);
            // nextGrid is placed off screen before it is made visible, so it never appears at
            // position 0 first.
            homeFragment.nextGrid.setVisibility(0);
            ObjectAnimator outAnimator = ObjectAnimator.ofFloat(homeFragment.mainGrid, "translationX", new float[]{0.0F, endX});
            ObjectAnimator inAnimator = ObjectAnimator.ofFloat(homeFragment.nextGrid, "translationX", new float[]{startX, 0.0F});
            (homeFragment.rowAnimator = new AnimatorSet()).playTogether(outAnimator, inAnimator);
            homeFragment.rowAnimator.setDuration(600L);
            homeFragment.rowAnimator.setInterpolator(new DecelerateInterpolator());
            // What happens once the slide ends is left to RowAnimatorListener, which receives the
            // row position.
            homeFragment.rowAnimator.addListener(new RowAnimatorListener(homeFragment, position));
            homeFragment.rowAnimator.start();
        }
    }

    @Override
    public final void run() {
        SearchPageFragment searchPageFragment = (SearchPageFragment) this.fragment;
        // Only the current search ends loading; completion of an older request is ignored.
        if (this.position == searchPageFragment.searchRequestId) {
            searchPageFragment.hideLoading();
            searchPageFragment.movieLoadSubscription = null;
        }
    }

    public SlideInRowUpdater(BaseFragment baseFragment, int position) {
        this.fragment = baseFragment;
        this.position = position;
    }
}
