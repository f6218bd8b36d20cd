/*
 * Runs ActivityOrFragmentPermissionHost against a real FragmentActivity under Robolectric, with
 * one fragment added in setUp that has no view. The tests check that a host built on either the
 * activity or the fragment sends permission requests to the platform, answers rationale queries
 * from the package manager's shadow, and shows the rationale dialog fragment only once. The shadow
 * activity records the last permission request, and the tests read it back after each call. Every
 * test passes 0 as the second constructor argument for an activity host and 1 for a fragment host.
 */
package app.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.timi.tv.s703.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import pub.devrel.easypermissions.RationaleDialogFragmentCompat;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ActivityOrFragmentPermissionHostTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private FragmentActivity activity;
    private Fragment fragment;

    @Before
    public void setUp() {
        // setup() takes the activity all the way to resumed, so the fragment transaction below can
        // commit.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new Fragment();
        // commitNow attaches the fragment synchronously, so a host built on it finds its activity
        // at once; with a plain commit the fragment would stay detached until the main looper ran.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
    }

    @Test
    public void activityHostAsksThePlatform() {
        // The request code 7 must reach the platform unchanged, together with the permission
        // array.
        new ActivityOrFragmentPermissionHost(activity, 0).requestPermissions(7, CAMERA);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[] {CAMERA}, request.requestedPermissions);
    }

    @Test
    public void fragmentHostAsksThroughItsActivity() {
        ActivityOrFragmentPermissionHost host = new ActivityOrFragmentPermissionHost(fragment, 1);
        // The request is recorded on the activity's shadow, which shows that the fragment host
        // sends it through its activity, and getContext returns that same activity.
        host.requestPermissions(7, CAMERA);
        assertSame(activity, host.getContext());
        assertArrayEquals(new String[] {CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void shouldShowRationaleFollowsThePlatform() {
        // The shadow's default answer is false. After the package manager's shadow is set to true,
        // both the activity host and the attached fragment host answer true, so both read the same
        // platform setting.
        assertFalse(new ActivityOrFragmentPermissionHost(activity, 0).shouldShowRationale(CAMERA));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertTrue(new ActivityOrFragmentPermissionHost(activity, 0).shouldShowRationale(CAMERA));
        assertTrue(new ActivityOrFragmentPermissionHost(fragment, 1).shouldShowRationale(CAMERA));
        // A fragment not attached to any activity has no host to ask.
        assertFalse(new ActivityOrFragmentPermissionHost(new Fragment(), 1).shouldShowRationale(CAMERA));
    }

    @Test
    public void rationaleDialogIsShownOnce() {
        ActivityOrFragmentPermissionHost host = new ActivityOrFragmentPermissionHost(activity, 0);
        // The dialog is added through a fragment transaction, so pending transactions are executed
        // before it is looked up by the dialog class's tag.
        host.showRationaleDialog("why", "OK", "Cancel", R.style.Theme_AppCompat, 7, CAMERA);
        activity.getSupportFragmentManager().executePendingTransactions();
        RationaleDialogFragmentCompat shown = (RationaleDialogFragmentCompat)
                activity.getSupportFragmentManager().findFragmentByTag(RationaleDialogFragmentCompat.TAG);
        assertNotNull(shown);
        assertTrue(shown.getDialog().isShowing());
        // After a second call while the dialog is still showing, the manager holds two fragments,
        // the "f" fragment and one dialog, so the second call added nothing.
        host.showRationaleDialog("why", "OK", "Cancel", R.style.Theme_AppCompat, 7, CAMERA);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
    }
}
