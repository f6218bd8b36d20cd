/*
 * Lets the user pick the standard or the simple home page, stored through AppAdapter as an int
 * under a key whose name comes from a string resource.
 */
package dialogs;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.linklib.utils.AppAdapter;
import com.timi.tv.s703.R;

/**
 * Home page style: the standard home page or the simple one (module_view_mode 1 or 2 in
 * AppAdapter, read when the login page opens the home page). The choice is saved at once.
 */
public final class ModeDialog extends OptionsDialog {
    public static final int MODE_STANDARD = 1;
    public static final int MODE_SIMPLE = 2;

    public final String key;

    public ModeDialog(FragmentActivity activity) {
        super(activity, R.string.personal_center_mode);
        key = activity.getString(R.string.module_view_mode);
        // Any stored value other than MODE_SIMPLE marks standard as the current choice.
        boolean simple = AppAdapter.getInstance().getInt(key) == MODE_SIMPLE;
        setMessageText(activity.getString(R.string.personal_center_mode_tips));
        addOption(activity.getString(R.string.personal_center_mode_standard), !simple, new ModeClickListener(this, MODE_STANDARD));
        addOption(activity.getString(R.string.personal_center_mode_simple), simple, new ModeClickListener(this, MODE_SIMPLE));
    }

    public static final class ModeClickListener implements View.OnClickListener {
        public final ModeDialog dialog;
        public final int mode;

        public ModeClickListener(ModeDialog dialog, int mode) {
            this.dialog = dialog;
            this.mode = mode;
        }

        @Override
        public void onClick(View v) {
            // Saved under the same resource-named key the constructor read, so reopening the
            // dialog marks the new choice; the dialog then closes.
            AppAdapter.getInstance().saveInt(dialog.key, mode);
            dialog.dismiss();
        }
    }
}
