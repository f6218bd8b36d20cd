/*
 * Acts only when mode is 2 and the view gains focus. In that case, if the fragment's selected
 * second-kind index is -1, it hides the results bar and shows the filter menu.
 */
package presenter;

import android.view.View;

import app.ui.MoviesFragment;

/**
 * Focus of a movies page control. Mode 2, the filter button: in filter mode (no second kind
 * chosen) the filter groups show again instead of the results bar.
 */
public final class FilterFocusListener implements View.OnFocusChangeListener {
    public final MoviesFragment fragment;
    public final int mode;

    public FilterFocusListener(MoviesFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Other modes and focus loss leave the page unchanged.
        if (mode != 2 || !hasFocus) {
            return;
        }
        // -1 means no second kind has been chosen; once one is chosen, the results bar stays
        // visible.
        if (fragment.selectedSecondIndex.get() == -1) {
            fragment.resultsRoot.setVisibility(View.GONE);
            fragment.leanMenu.setVisibility(View.VISIBLE);
        }
    }
}
