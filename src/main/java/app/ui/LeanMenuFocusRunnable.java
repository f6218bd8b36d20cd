/*
 * Runnable that moves focus into one lean menu item holder when run; only mode 1 acts, on the
 * holder's content view, and any other mode leaves the focus where it is.
 */
package app.ui;

import presenter.LeanMenuItemPresenter;

/**
 * Moves the focus into a filter group of the movies page. Mode 1: onto the group's selected
 * option (the chosen one).
 */
public final class LeanMenuFocusRunnable implements Runnable {
    public final LeanMenuItemPresenter.ItemHolder holder;
    public final int mode;

    public LeanMenuFocusRunnable(LeanMenuItemPresenter.ItemHolder holder, int mode) {
        this.holder = holder;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 1) {
            holder.contentView.requestFocus();
        }
    }
}
