/*
 * Runs MainActivity's first start against a StubServer. The login page shows and three permissions
 * are requested. The test answers each request by delivering a result to the activity, and sets
 * the rationale flag to choose between a denial that may be asked again and one that is final.
 * Activation is expected only after a later resume in which the permissions are granted.
 * Singletons are reset first so that an earlier activation does not carry over.
 */
package com.renbevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import appcore.AppCore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import pub.devrel.easypermissions.RationaleDialogFragmentCompat;

import stubserver.StubServer;
import testutil.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Answers the last permission request as the system does, through the activity's result. */
    private static void answer(MainActivity activity, int... results) {
        // The permission request is recorded as an activity started for result, and its intent is
        // what receiveResult needs in order to route the answer back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The results use the platform values: -1 is denied and 0 is granted, one per requested
        // permission in the same order.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        // One second of looper time lets the result callback and any dialog it opens run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Sets the shouldShowRequestPermissionRationale answer for each permission. After a denial,
     * true means it may be asked again, and false means the denial is final.
     */
    private static void setRationale(Application app, String[] permissions, boolean show) {
        for (String permission : permissions) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
        }
    }

    /** The start: login page first; a denial asks again unless it is for good; the three permissions granted lead to activation. */
    @Test
    public void startShowsLoginAsksPermissionsAndActivatesOnceGranted() throws Exception {
        AppDriver.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = AppDriver.startServer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(activity.getLastFragment() instanceof app.ui.LoginFragment);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3, first.requestedPermissions.length);

        // Denied once: the rationale asks again.
        setRationale(app, first.requestedPermissions, true);
        // All three are denied while a rationale may be shown, so the rationale dialog appears.
        answer(activity, -1, -1, -1);
        // The dialog is looked up by the EasyPermissions tag; pressing its positive button
        // requests the permissions again.
        DialogFragment rationale = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(RationaleDialogFragmentCompat.TAG);
        ((AlertDialog) rationale.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest second = shadowOf(activity).getLastRequestedPermission();
        // A different PermissionsRequest object proves that a second request was made.
        assertNotSame(first, second);
        // Denied for good ("don't ask again"): a new request would be refused at once, so none is made.
        setRationale(app, first.requestedPermissions, false);
        answer(activity, -1, -1, -1);
        // With a final denial, the last request is still the second one, and the device remains
        // unactivated.
        assertSame(second, shadowOf(activity).getLastRequestedPermission());
        assertFalse(AppCore.getInstance().isActivated());

        // Back in the app later, it asks again, and this time they are allowed.
        controller.pause().stop().restart().resume();
        // The permissions are granted on the shadow application as well, so that later permission
        // checks pass and not only the delivered result.
        shadowOf(app).grantPermissions(first.requestedPermissions);
        answer(activity, 0, 0, 0);
        // Polls at most 200 rounds of 50 ms looper time plus 20 ms of real sleep, which is about
        // 10 s of looper time, until activation with the server completes.
        for (int i = 0; i < 200 && !AppCore.getInstance().isActivated(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(AppCore.getInstance().isActivated());
        // The activity is destroyed before the server it talks to is stopped.
        controller.pause().stop().destroy();
        server.stop();
    }
}
