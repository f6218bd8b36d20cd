/*
 * Callback the home page uses for channels picked from its history row.
 */
package app.ui;

import com.models.live.datas.Chal;

/**
 * Opens a live channel chosen on the home page without recording it in the channel history (it
 * was chosen from the history).
 */
public interface ChalHandler {
    void showChal(Chal chal);
}
