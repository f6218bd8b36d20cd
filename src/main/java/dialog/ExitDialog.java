/*
 * Confirms leaving the app with an OK/Cancel AlertDialog whose single click handler serves both
 * buttons.
 */
package dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.models.vod.base.BaseActivity;
import com.timi.tv.s703.R;

/**
 * Asks whether to leave the app. OK ends it through BaseActivity.execDestroy; Cancel (or Back)
 * only closes the dialog.
 */
public class ExitDialog extends AlertDialog implements DialogInterface.OnClickListener {
    public final FragmentActivity activity;

    public ExitDialog(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
        setTitle(R.string.tips);
        setMessage(activity.getString(R.string.exit_or_not));
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Either button closes the dialog first; OK then ends the app, but only when the host
        // activity is a BaseActivity, otherwise the dialog simply closes.
        dismiss();
        if (which == BUTTON_POSITIVE && activity instanceof BaseActivity) {
            ((BaseActivity) activity).execDestroy();
        }
    }
}
