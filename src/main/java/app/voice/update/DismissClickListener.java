package app.voice.update;

import android.content.DialogInterface;

/**
 * This callback listener is for {@link AlertDialog} when the update notice
 * pops up and the user choose NOT to do the update this time.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    /**
     * Holds no state, so this one shared instance serves the cancel button of every dialog.
     */
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
