package app.voice.update;

import android.content.DialogInterface;

import com.linklib.utils.Utils;

import java.io.File;

/**
 * This callback listener is for {@link AlertDialog} when the update notice
 * pops up and the user choose to DO the update.
 */
public final class ApkInstallClickListener implements DialogInterface.OnClickListener {

    public final UpdatePromptCallback host;
    public final File apkFile;

    public ApkInstallClickListener(UpdatePromptCallback host, File apkFile) {
        this.host = host;
        this.apkFile = apkFile;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The install starts before the dialog closes. It reads the activity through host, so host
        // must still hold a live activity when OK is clicked.
        Utils.installAPKF(host.activity, "com.timi.tv.s703.fileprovider", apkFile);
        dialog.dismiss();
    }
}
