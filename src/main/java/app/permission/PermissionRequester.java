package app.permission;

import android.content.Context;

/**
 * Requests runtime permissions through a host object.
 *
 * @param <T> the type of the host
 */
public abstract class PermissionRequester<T> {

    /**
     * Subclasses forward every request to this host.
     */
    public T host;

    public PermissionRequester(T host) {
        this.host = host;
    }

    /**
     * The request code comes back with the result, letting callers match results to requests.
     */
    public abstract void requestPermissions(int reqCodePermissionRequest, String... permPerms);

    public abstract void showRationaleDialog(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, String... perms);

    public abstract boolean shouldShowRationale(String permissionEnforced);

    public abstract Context getContext();
}
