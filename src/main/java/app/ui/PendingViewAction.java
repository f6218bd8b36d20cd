/*
 * Runs one deferred step on the search page, chosen by the action code given at construction.
 * Codes 0, 2, 4 and 5 run the pending voice search, 1 hides the keyboard and 3 marks the page
 * ready. Codes 6 and 7 move focus to a filter or to the first result, and any other code focuses
 * the search box with the keyboard hidden.
 */
package app.ui;

public final class PendingViewAction implements Runnable {
    public final int action;
    public final SearchPageFragment fragment;

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                SearchPageFragment.runPendingVoiceSearch(this.fragment);
                return;
            case 1:
                {
                    SearchPageFragment searchPageFragment = this.fragment;
                    searchPageFragment.hideKeyboard();
                    return;
                }
            case 2:
                SearchPageFragment.runPendingVoiceSearch(this.fragment);
                return;
            case 3:
                this.fragment.ready = true;
                return;
            case 4:
                SearchPageFragment.runPendingVoiceSearch(this.fragment);
                return;
            case 5:
                SearchPageFragment.runPendingVoiceSearch(this.fragment);
                return;
            case 6:
                {
                    SearchPageFragment searchPageFragment = this.fragment;
                    // The bound check stops getChildAt from returning null when the filter row has
                    // fewer children than the stored index.
                    if (searchPageFragment.selectedFilterIndex < searchPageFragment.filterList.getChildCount()) {
                        searchPageFragment.filterList.getChildAt(searchPageFragment.selectedFilterIndex).requestFocus();
                    }
                    return;
                }
            case 7:
                {
                    SearchPageFragment searchPageFragment = this.fragment;
                    // Focus moves only when the list is unfiltered and has results.
                    if (searchPageFragment.unfiltered && searchPageFragment.resultAdapter.size() != 0) {
                        searchPageFragment.resultGrid.setSelectedPosition(0);
                        searchPageFragment.resultGrid.requestFocus();
                    }
                    return;
                }
            default:
                {
                    // The focus request comes before hiding the keyboard, and keyboardShowing is
                    // cleared to match the hidden keyboard.
                    SearchPageFragment searchPageFragment = this.fragment;
                    searchPageFragment.searchEditText.requestFocus();
                    searchPageFragment.hideKeyboard();
                    searchPageFragment.keyboardShowing = false;
                    return;
                }
        }
    }

    public PendingViewAction(SearchPageFragment searchPageFragment, int action) {
        this.action = action;
        this.fragment = searchPageFragment;
    }
}
