/*
 * Checks that BaseActivity's page stack and EventBus stay in step. HostActivity counts calls to
 * the stop and destroy hooks, and Page unregisters from EventBus when it is released.
 * changeFragment replaces the top page without a back stack entry, while changeFragmentAnim pushes
 * one. The EventBus singleton is cleared before and after each test, so its fragments list and
 * pushCount start empty. settle runs two seconds of looper time before each assertion so that
 * transactions and animations have finished.
 */
package com.models.vod.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.timi.tv.s703.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import base.BaseFragment;
import config.EventBus;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BaseActivityTest {

    /**
     * Inflates vod_activity_main so the page transactions have the activity's layout. It counts
     * hook calls in public fields that the tests read.
     */
    public static class HostActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.vod_activity_main);
        }

        public int stops;
        public int destroys;

        /**
         * Counts only, so each call from the stop path adds one to stops.
         */
        @Override
        public void execExStop() {
            stops++;
        }

        /**
         * Counts only, so each call from the destroy path adds one to destroys.
         */
        @Override
        public void execExDestroy() {
            destroys++;
        }
    }

    /**
     * A page that, like the app's pages, unregisters itself when it is released.
     */
    public static class Page extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        /**
         * Without this unregister, a popped page would stay in bus.fragments and the list
         * assertions below would fail.
         */
        @Override
        public void releaseReferences() {
            EventBus.getInstance().unregister(this);
        }
    }

    private ActivityController<HostActivity> controller;
    private HostActivity activity;

    @Before
    public void setUp() {
        // The field is cleared directly so that getInstance builds a new bus with no pages left
        // from an earlier test.
        EventBus.instance = null;
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        EventBus.instance = null;
    }

    private void settle() {
        // Two seconds of main-looper time lets queued fragment transactions and animations
        // complete.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    @Test
    public void pushAndPopKeepEventBusInStepWithBackStack() {
        Page root = new Page();
        Page first = new Page();
        Page second = new Page();
        // One replace and two pushes: the bus should list three pages with pushCount 2, and the
        // back stack should hold 2 entries.
        activity.changeFragment(root);
        activity.changeFragmentAnim(first);
        activity.changeFragmentAnim(second);
        settle();
        EventBus bus = EventBus.getInstance();
        assertEquals(Arrays.asList(root, first, second), bus.fragments);
        assertEquals(2, bus.pushCount);
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertSame(second, activity.getLastFragment());

        // Pops through the FragmentManager rather than the activity; the bus must still drop the
        // page and lower pushCount from 2 to 1.
        activity.getSupportFragmentManager().popBackStack();
        settle();
        // The popped page unregistered itself too; the page below it stays.
        assertEquals(Arrays.asList(root, first), bus.fragments);
        assertEquals(1, bus.pushCount);
        assertSame(first, bus.getCurrentFragment());
        assertSame(first, activity.getLastFragment());

        // Back pops the last pushed page, so pushCount goes from 1 to 0 and only root is left.
        activity.onBackPressed();
        settle();
        assertEquals(Arrays.asList(root), bus.fragments);
        assertEquals(0, bus.pushCount);
        assertSame(root, activity.getLastFragment());
    }

    @Test
    public void changeFragmentReplacesTopPageWithoutBackStackEntry() {
        Page login = new Page();
        Page next = new Page();
        activity.changeFragment(login);
        settle();
        // The second replace removes login, so the bus holds only next and the back stack stays at
        // 0.
        activity.changeFragment(next);
        settle();
        assertEquals(Arrays.asList(next), EventBus.getInstance().fragments);
        assertEquals(0, EventBus.getInstance().pushCount);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(login.isAdded());
        assertSame(next, activity.getLastFragment());
    }

    @Test
    public void hooksRunFromStopAndDestroy() {
        // pause comes before stop, as the activity lifecycle requires; stop runs execExStop
        // exactly once.
        controller.pause().stop();
        assertEquals(1, activity.stops);
        controller.destroy();
        assertEquals(1, activity.destroys);
        // Destroyed without finishing, as when it is recreated.
        assertTrue(activity.isActRestarted());
    }

    @Test
    public void execDestroyFinishesSoItIsNoRestart() {
        // The flag already reads true on a live activity that is not finishing; only after
        // execDestroy has made it finish does it read false.
        assertTrue(activity.isActRestarted());
        activity.execDestroy();
        assertTrue(activity.isFinishing());
        assertFalse(activity.isActRestarted());
    }
}
