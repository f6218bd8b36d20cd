/*
 * Adapts one host object, either an Activity or a Fragment, to the permission host base class.
 * Each override switches on hostType and casts the stored host to match. A hostType of 0 takes the
 * Activity path and any other value takes the Fragment path, so the host passed to the constructor
 * must be of the matching type or the casts throw ClassCastException.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

public final class ActivityOrFragmentPermissionHost extends PermissionHostBase {

    // 0: the host is an Activity, otherwise a Fragment
    public final int hostType;

    public ActivityOrFragmentPermissionHost(Object actFragHost, int hostType) {
        super(actFragHost);
        this.hostType = hostType;
    }

    @Override
    public final Context getContext() {
        switch (this.hostType) {
            case 0: {
                return (Context) this.host;
            }
            default: {
                // Fragment.getActivity() returns null while the fragment is detached, so callers
                // may get a null context.
                return ((Fragment) this.host).getActivity();
            }
        }
    }

    @Override
    public final void requestPermissions(int reqCodePermissionRequest, String... permPerms) {
        switch (this.hostType) {
            case 0:
                // With a Fragment host, the results go to that fragment's own
                // onRequestPermissionsResult rather than to its activity.
                ActivityCompat.requestPermissions((Activity) this.host, permPerms, reqCodePermissionRequest);
                break;
            default:
                ((Fragment) this.host).requestPermissions(permPerms, reqCodePermissionRequest);
                break;
        }
    }

    @Override
    final public boolean shouldShowRationale(String permissionEnforced) {
        switch (this.hostType) {
            case 0: {
                return ((Activity) this.host).shouldShowRequestPermissionRationale(permissionEnforced);
            }
            default: {
                // When the fragment has no host, the answer is false rather than asking it.
                return ((Fragment) this.host).shouldShowRequestPermissionRationale(permissionEnforced);
            }
        }
    }
}
