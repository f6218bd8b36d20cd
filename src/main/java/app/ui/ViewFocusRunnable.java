/*
 * A Runnable that moves the focus to one view when it runs, so a focus request can be deferred by
 * posting it; the action only decides how a null view is met.
 */
package app.ui;

import android.view.View;

public final class ViewFocusRunnable implements Runnable {
    public final int action;
    public final View view;

    public ViewFocusRunnable(View view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public void run() {
        // Action 0 tolerates a null view. Other actions need a non-null view.
        switch(action) {
            case 0:
                View v = view;
                if(null != v) v.requestFocus();
                break;
            default:
                view.requestFocus();
                break;
        }
    }
}
