/*
 * Shows an OK/Cancel update dialog each time the Consumer receives an item, ignoring the item
 * itself. OK installs the held APK file through ApkInstallClickListener, and Cancel only dismisses
 * the dialog through the shared DismissClickListener.
 */
package app.voice.update;

import android.app.AlertDialog;

import com.timi.tv.s703.R;
import com.renbevia.MainActivity;

import java.io.File;

import io.reactivex.functions.Consumer;

public final class UpdatePromptCallback implements Consumer {

    public final MainActivity activity;
    public final File apkFile;

    public UpdatePromptCallback(MainActivity activity, File apkFile) {
        this.activity = activity;
        this.apkFile = apkFile;
    }

    @Override
    public final void accept(Object up) {
        activity.getResources();
        final AlertDialog.Builder box = new AlertDialog.Builder(activity)
                .setTitle(R.string.tips)
                .setMessage(R.string.update_or_not);

        final File apkFile = this.apkFile; // the installation package file

        // The install listener gets this callback so it can reach the activity.
        box.setPositiveButton(android.R.string.ok, new ApkInstallClickListener(this, apkFile))
                .setNegativeButton(android.R.string.cancel, DismissClickListener.INSTANCE)
                .create().show();
    }
}
