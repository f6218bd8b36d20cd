/*
 * Follows the catch-up tile on the simple home page to PlaybackPage, built from the intent the
 * click recorded. It checks that kinds, channels, one day entry per CatalogueApi.GUIDE_DAYS and
 * the programmes load. Clicking today's first programme must play it, and a second click on it
 * must hide the overlay.
 */
package com.models.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.ui.HomeSimpleFragment;

import com.linklib.utils.AppAdapter;
import com.timi.tv.s703.R;
import com.utils.AppMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.CatalogueApi;
import testutil.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PlaybackPageTest {
    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) {
            d.stop();
        }
    }

    @Test
    public void catchUpTileShowsChannelsDaysAndProgrammesAndPlaysTheChosenOne() throws Exception {
        // Mode 2 makes the first page a HomeSimpleFragment, which the cast below needs.
        AppAdapter.getInstance().saveInt(AppMain.ctx().getString(R.string.module_view_mode), 2);
        d = AppDriver.start(true);
        ((HomeSimpleFragment) d.page()).playbackItem.performClick();
        d.idle();
        Intent intent = shadowOf(d.activity).getNextStartedActivity();
        PlaybackPage page = Robolectric.buildActivity(PlaybackPage.class, intent).setup().get();
        // Only the programme list is waited on; the kind and channel counts are asserted after
        // this wait.
        d.waitFor(() -> page.epgAdapter.getCount() > 0);

        assertTrue(page.kindAdapter.getCount() > 0);
        assertTrue(page.channelAdapter.getCount() > 0);
        // The day strip has exactly one entry per guide day the catalogue offers.
        assertEquals(CatalogueApi.GUIDE_DAYS, page.weekAdapter.getItemCount());
        // Today's first programme has started, so it plays; OK on it again goes full screen.
        page.epgList.performItemClick(null, 0, 0);
        d.waitFor(() -> page.videoView.isPlaying());
        // The adapter marks the item it plays in playingProgram, so the clicked row 0 must be that
        // item.
        assertEquals(page.epgAdapter.getItem(0), page.epgAdapter.playingProgram);
        // A second click on the row that is already playing hides the overlay instead of
        // restarting playback.
        page.epgList.performItemClick(null, 0, 0);
        assertEquals(View.GONE, page.overlay.getVisibility());
    }
}
