/*
 * Handles editor actions from a TextView by consuming search and done and passing on every other
 * action.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.TextView;

public final class ImeSearchActionListener implements TextView.OnEditorActionListener {
    /**
     * The listener holds no state, so one shared instance serves every TextView.
     */
    public static final ImeSearchActionListener INSTANCE = new ImeSearchActionListener();

    /**
     * Returning false lets the TextView apply its default handling for the other actions.
     */
    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Consume the search (3) and done (6) IME actions
        return actionId == 3 || actionId == 6;
    }
}
