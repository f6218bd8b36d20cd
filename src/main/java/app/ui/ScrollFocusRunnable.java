/*
 * Moves focus on the movies page after a scroll; mode 0 picks a target from the current kinds, and
 * every other mode returns focus to lastFocusedView.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;

/**
 * 该类实现了 Runnable 接口，用于滚动后
 * 将键盘焦点设置到应该获得焦点的视图上。
 */
public final class ScrollFocusRunnable implements Runnable {
    public final int mode;
    public final MoviesFragment host;

    public ScrollFocusRunnable(MoviesFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        MoviesFragment host;
        switch (mode) {
            case 0: {
                host = this.host;
                // fullScroll with FOCUS_RIGHT scrolls to the right end before a focus target is
                // chosen.
                host.scrollView.fullScroll(View.FOCUS_RIGHT);
                // With a named second-level kind, filterLayout gets focus and backToKindList runs;
                // otherwise filterLayout gets focus when the first-level kind's area is empty,
                // else secondList does.
                if (null != host.currentSecondKind && !TextUtils.isEmpty(host.currentSecondKind.getName())) {
                    host.filterLayout.requestFocus();
                    host.backToKindList();
                } else if (host.currentFirstKind.getArea().isEmpty()) {
                    host.filterLayout.requestFocus();
                } else {
                    host.secondList.requestFocus();
                }
                break;
            }
            case 1:
            default: {
                host = this.host;
                host.lastFocusedView.requestFocus();
                break;
            }
        }
    }
}
