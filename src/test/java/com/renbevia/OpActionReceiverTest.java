/*
 * Sends each "action.op.*" broadcast to the running MainActivity's package and checks where it
 * leads. Search, history and fav change the page shown, and back returns to the history page. Live
 * and playback start their activities, and exit finishes MainActivity.
 */
package com.renbevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.ui.FavHistoryFragment;
import app.ui.SearchPageFragment;

import base.BaseFragment;

import com.models.live.LivePage;
import com.models.playback.PlaybackPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testutil.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OpActionReceiverTest {
    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) {
            d.stop();
        }
    }

    private void send(String action) {
        // setPackage limits the broadcast to the app's own package; the idle afterwards lets the
        // receiver run.
        d.activity.sendBroadcast(new Intent(action).setPackage(d.activity.getPackageName()));
        d.idle();
    }

    private void assertStarted(Class<?> page) {
        // Reads and removes the next started intent, so each call checks one start.
        assertEquals(page.getName(), shadowOf(d.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opBroadcastsOpenTheirPages() throws Exception {
        d = AppDriver.start(true);
        send("action.op.search");
        d.waitFor(() -> d.page() instanceof SearchPageFragment);
        send("action.op.history");
        d.waitFor(() -> d.page() instanceof FavHistoryFragment);
        // Kept because fav also shows a FavHistoryFragment; the reference tells the two apart and
        // lets back be checked to return to this exact page.
        BaseFragment history = d.page();
        send("action.op.fav");
        d.waitFor(() -> d.page() instanceof FavHistoryFragment && d.page() != history);
        send("action.op.back");
        d.waitFor(() -> d.page() == history);
        send("action.op.live");
        assertStarted(LivePage.class);
        send("action.op.playback");
        assertStarted(PlaybackPage.class);
        send("action.op.exit");
        d.waitFor(() -> d.activity.isFinishing());
        // Destroying a finished MainActivity ends the process (its DelayedTask), so only the
        // server is stopped.
        d.server.stop();
        // Clearing d makes tearDown skip d.stop().
        d = null;
    }
}
