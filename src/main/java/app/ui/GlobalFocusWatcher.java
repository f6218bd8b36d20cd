/*
 * Global focus listener for the search page. On every focus change it walks up from the newly
 * focused view to see whether that view sits inside resultGrid.
 */
package app.ui;

import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import java.util.Objects;

// Shows the input switch hint once focus leaves the result grid
public final class GlobalFocusWatcher implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final SearchPageFragment router;

    public GlobalFocusWatcher(SearchPageFragment router) {
        this.router = router;
    }

    @Override
    public void onGlobalFocusChanged(View oldFid, View newFid) {
        SearchPageFragment f = this.router;
        Objects.requireNonNull(f);
        View parentView = newFid;
        boolean inGrid = false;
        // Climbs parents until it reaches the grid or a non-View parent such as the view root. A
        // null newFid skips the loop, so it counts as outside and the hint is shown for it as
        // well.
        while (parentView != null) {
            if (parentView == f.resultGrid) {
                inGrid = true;
                break;
            }
            ViewParent p = parentView.getParent();
            if (p instanceof View) {
                parentView = (View) p;
            } else {
                parentView = null;
            }
        }
        if (!inGrid) {
            f.showSwitchInputHint();
        }
    }
}
