/*
 * One static call ties a view's visibility to its activated state, for views styled by an
 * activated selector.
 */
package viewutil;

import android.view.View;

/**
 * Shows or hides a view together with its activated state, so a selector on it follows.
 */
public final class ViewStates {
    private ViewStates() {
    }

    /**
     * active true shows the view and marks it activated; false hides it (GONE) and clears the mark.
     * A null view is left alone.
     */
    public static void setActive(View view, boolean active) {
        if (view == null) {
            return;
        }
        // Both properties are set on every call, even when the view is already in that state.
        view.setActivated(active);
        view.setVisibility(active ? View.VISIBLE : View.GONE);
    }
}
