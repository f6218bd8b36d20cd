/*
 * Stand-in for TvHorizontalScrollView of the owen TV widget library, which is not served from a
 * registry: a HorizontalScrollView whose own key scrolling can be switched off, so the D-pad only
 * moves focus between its children.
 */
package com.owen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.HorizontalScrollView;

public class TvHorizontalScrollView extends HorizontalScrollView {
    private boolean ignoreKeyEvent;

    public TvHorizontalScrollView(Context context) {
        super(context);
    }

    public TvHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** true: key events no longer scroll the view (the name is the library's). */
    public void setIgoreKeyEvent(boolean ignore) {
        this.ignoreKeyEvent = ignore;
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        if (ignoreKeyEvent) {
            return false;
        }
        return super.executeKeyEvent(event);
    }
}
