/*
 * Turns a kind's status number into the view's activated flag, the only state it sets; the tag and
 * all other view state stay untouched.
 */
package com.vod.helpers;

import android.view.View;

/**
 * Shows a kind's status on the view of its list item (the view holding the item's holder as tag):
 * status 0 (chosen) activates the view and its children, so their state lists show the chosen
 * look; any other status (1 initial, 2 normal) clears it.
 */
public final class ViewHolderHelper {
    private ViewHolderHelper() {
    }

    public static void changeKindStatusForViewTag(View view, int status) {
        view.setActivated(status == 0);
    }
}
