/*
 * Runs once posted and moves focus on the settings page. The open panel is read from the tag of
 * page.panelContainer, so whoever opens a panel must store its view there or focus can never reach
 * it.
 */
package ui;

import android.view.View;

/**
 * Gives the settings page's focus back after a change: action 0 to the menu (shown again), any
 * other action to the open panel, or to the menu when no panel is open.
 */
public final class SettingsRunnable implements Runnable {
    public final SettingsFragment page;
    public final int action;

    public SettingsRunnable(SettingsFragment page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void run() {
        View panel = (View) page.panelContainer.getTag();
        if (action != 0 && panel != null) {
            panel.requestFocus();
        } else {
            page.menuList.requestFocus();
        }
    }
}
