/*
 * Focus listener for the search page whose action code picks one of three behaviours. Code 0
 * switches the input mode when a mode tab gains focus, code 1 prepares keyboard input when its
 * view gains focus, and any other code selects the filter whose view took focus. Every branch
 * reads and drives state held on the SearchPageFragment.
 */
package app.ui;

import android.view.View;

import java.util.Objects;

public final class FocusRouter implements View.OnFocusChangeListener {
    public final int action;
    public final SearchPageFragment router;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (this.action) {
            case 0: {
                SearchPageFragment f = this.router;
                Objects.requireNonNull(f);
                // Acts only when focus is gained, the page is ready and the switch hint is not
                // shown. The tabs map to modes 1, 2 and 3; any other view leaves 0, which is
                // ignored, and so is the mode already active.
                if (hasFocus && f.ready && !f.hintShown) {
                    int targetMode = 0;
                    if (v == f.builtinModeTab) targetMode = 1;
                    else if (v == f.voiceModeTab) targetMode = 2;
                    else if (v == f.systemModeTab) targetMode = 3;
                    if (targetMode != 0 && targetMode != f.inputMode) {
                        f.switchInputMode(targetMode, 2);
                    }
                }
                break;
            }
            case 1: {
                SearchPageFragment f = this.router;
                Objects.requireNonNull(f);
                if (hasFocus) {
                    if (f.inputMode == 2) {
                        f.switchInputMode(3, 4);
                    }
                    // Checked after the switch above, so if that switch leaves inputMode at 3, the
                    // keyboard also opens in the same call.
                    if (f.inputMode == 3) {
                        f.showSoftKeyboard();
                    }
                }
                break;
            }
            default: {
                SearchPageFragment f = this.router;
                Objects.requireNonNull(f);
                if (hasFocus) {
                    // indexOfChild gives -1 for a view that is not a direct child of filterList,
                    // and that value is passed on unchanged.
                    int idx = f.filterList.indexOfChild(v);
                    f.selectFilter(idx);
                }
                break;
            }
        }
    }

    public FocusRouter(SearchPageFragment f, int a) {
        this.action = a;
        this.router = f;
    }
}
