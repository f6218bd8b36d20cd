package com.renbevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import appcore.AppCore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;
import testutil.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The start: login page first; a denial asks again; the three permissions granted lead to activation. */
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

        activity.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, new int[] {-1, -1, -1});
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(AppCore.getInstance().isActivated());

        shadowOf(app).grantPermissions(first.requestedPermissions);
        activity.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, new int[] {0, 0, 0});
        for (int i = 0; i < 200 && !AppCore.getInstance().isActivated(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(AppCore.getInstance().isActivated());
        controller.pause().stop().destroy();
        server.stop();
    }
}
