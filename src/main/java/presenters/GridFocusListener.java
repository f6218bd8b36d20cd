/*
 * When the details page's episode grid gains focus, scrolls the page's scroll view to the top and
 * calls MovieDetailsFragment.postHideControls with the page.
 */
package presenters;

import android.view.View;

import app.ui.MovieDetailsFragment;

/**
 * Focus on one of the details page's grids, told apart by kind: 1 is the episode grid, which sits
 * at the top of the page's scroll view, so the page scrolls back up when it gains focus and the
 * info panel's hiding is put off.
 */
public final class GridFocusListener implements View.OnFocusChangeListener {
    public static final int KIND_EPISODES = 1;

    public final MovieDetailsFragment page;
    public final int kind;

    public GridFocusListener(MovieDetailsFragment page, int kind) {
        this.page = page;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus does nothing, and neither do focus gains on grids of any other kind.
        if (!hasFocus || kind != KIND_EPISODES) {
            return;
        }
        // When the scroll view is null, only postHideControls runs.
        if (page.scrollView != null) {
            page.scrollView.smoothScrollTo(0, 0);
        }
        MovieDetailsFragment.postHideControls(page);
    }
}
