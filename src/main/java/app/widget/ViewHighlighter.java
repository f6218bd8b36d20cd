/*
 * Static helper that turns a highlight flag into a focus change; a null view is ignored, so
 * callers may pass a missing row without checking.
 */
package app.widget;

import android.view.View;

/**
 * Puts a list row in the spotlight: highlighting gives the row the focus (the TV's highlight),
 * un-highlighting takes it away.
 */
public final class ViewHighlighter {
    private ViewHighlighter() {
    }

    public static void highlight(View view, boolean on) {
        if (view == null) {
            return;
        }
        if (on) {
            view.requestFocus();
        } else {
            view.clearFocus();
        }
    }
}
