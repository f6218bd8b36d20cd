/*
 * Callback the home page uses for channels picked in other rows.
 */
package app.ui;

import com.models.live.datas.Chal;

/**
 * Opens a live channel chosen on the home page and records it in the channel history.
 */
public interface ChalListener {
    void showChal(Chal chal);
}
