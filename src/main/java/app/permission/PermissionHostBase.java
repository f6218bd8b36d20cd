/*
 * Gives a permission requester on an Object host its rationale-dialog step. The host is cast to
 * Fragment or FragmentActivity, and the dialog is added under the library's fixed tag, which is
 * how a second request finds it.
 */
package app.permission;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import pub.devrel.easypermissions.RationaleDialogFragmentCompat;

/**
 * Shows the rationale dialog in the host's support fragment manager: a Fragment host uses its
 * child fragment manager, an activity host its support fragment manager.
 */
public abstract class PermissionHostBase extends PermissionRequester<Object> {

    public PermissionHostBase(Object host) {
        super(host);
    }

    @Override
    public void showRationaleDialog(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, String... perms) {
        // A host that is not a Fragment is cast to FragmentActivity, so any other host type throws
        // ClassCastException here.
        FragmentManager fm = host instanceof Fragment
                ? ((Fragment) host).getChildFragmentManager()
                : ((FragmentActivity) host).getSupportFragmentManager();
        // A rationale dialog already shown is not shown a second time.
        if (fm.findFragmentByTag(RationaleDialogFragmentCompat.TAG) instanceof RationaleDialogFragmentCompat) {
            return;
        }
        // showAllowingStateLoss lets the dialog be committed even after the host has saved its
        // state.
        RationaleDialogFragmentCompat.newInstance(rationale, positiveButton, negativeButton, theme, requestCode, perms)
                .showAllowingStateLoss(fm, RationaleDialogFragmentCompat.TAG);
    }
}
