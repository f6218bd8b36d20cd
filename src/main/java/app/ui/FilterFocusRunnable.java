/*
 * Posted to move the focus after the key event is done. It reads its fragment through
 * listener.owner when it runs, not when it is posted.
 */
package app.ui;

/**
 * Moves the focus for MoviesFragment.FilterKeyListener once the key is handled. Mode 0: the
 * filter button; 1: the chosen second-level kind (the list's selection when none is chosen); 2:
 * the search button.
 */
public final class FilterFocusRunnable implements Runnable {
    public final MoviesFragment.FilterKeyListener listener;
    public final int mode;

    public FilterFocusRunnable(MoviesFragment.FilterKeyListener listener, int mode) {
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public void run() {
        MoviesFragment owner = listener.owner;
        // A null owner at run time ends the task, so a focus move posted earlier is dropped.
        if (owner == null) {
            return;
        }
        switch (mode) {
            case 0:
                owner.filterLayout.requestFocus();
                break;
            case 1: {
                int index = owner.selectedSecondIndex.get();
                // An index outside the adapter, such as -1 when no kind is chosen, keeps the
                // list's current selection and only focuses the list.
                if (index >= 0 && index < owner.secondKindAdapter.size()) {
                    owner.secondList.setSelectedPosition(index);
                }
                owner.secondList.requestFocus();
                break;
            }
            default:
                // Every mode other than 0 and 1 focuses the search button.
                owner.searchLayout.requestFocus();
                break;
        }
    }
}
