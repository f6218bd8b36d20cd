/*
 * Drives the live TV page under Robolectric, in three tests. The first follows the simple home
 * page's live tile to LivePage and checks the channels, the guide and playback against the
 * catalogue file the StubServer serves. The second starts LivePage with an empty channel list and
 * checks the toast and the return to MainActivity. The third calls SamedayEpgAdapter.nowIndex
 * directly. tearDown stops an AppDriver only if the test started one.
 */
package com.models.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.ui.HomeSimpleFragment;

import com.linklib.utils.AppAdapter;
import com.models.live.datas.Chal;
import com.models.live.datas.SamedayEpgBean;
import com.renbevia.MainActivity;
import com.timi.tv.s703.R;
import com.utils.AppMain;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import stubserver.CatalogueApi;
import testutil.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LivePageTest {
    /**
     * Set only by tests that start the app through AppDriver, and stays null otherwise, which is
     * why tearDown checks it.
     */
    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) {
            d.stop();
        }
    }

    @Test
    public void liveTileOpensThePageWithTheServersChannelsAndGuide() throws Exception {
        // View mode 2 is saved before the start so that the first page is the HomeSimpleFragment
        // the cast below expects.
        AppAdapter.getInstance().saveInt(AppMain.ctx().getString(R.string.module_view_mode), 2);
        // The true argument is the same flag StartApp passes from -Dpaid, so the device starts as
        // paid.
        d = AppDriver.start(true);
        ((HomeSimpleFragment) d.page()).liveItem.performClick();
        d.idle();
        // Under Robolectric the click only records the intent, so the test builds LivePage from
        // that intent itself.
        Intent intent = shadowOf(d.activity).getNextStartedActivity();
        LivePage page = Robolectric.buildActivity(LivePage.class, intent).setup().get();
        // Waits for both a chosen channel and a non-empty guide, because neither exists when setup
        // returns.
        d.waitFor(() -> page.playing != null && page.epgAdapter.getItemCount() > 0);

        // The expected first channel name is read from the same catalogue file, decoded as UTF-8,
        // so it is not written into the test.
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get(CatalogueApi.FILE)), "UTF-8"));
        assertEquals(catalogue.getJSONArray("channels").getJSONObject(0).getString("name"), page.playing.getName());
        // One channel item is expected per channel in the list.
        assertEquals(page.channels.size(), page.channelItems.size());
        assertTrue(page.channelPanel.isShown());
        // The guide starts with the programme on air.
        int now = SamedayEpgAdapter.minuteOfDay(Calendar.getInstance());
        // progressOf is given the same minute-of-day value the adapter computes; a non-negative
        // result for item 0 is what this test counts as on air.
        assertTrue(SamedayEpgAdapter.progressOf(page.epgAdapter.getItemAt(0), now) >= 0);
        // Playback running and the loading view gone are checked last, after the guide has loaded.
        d.waitFor(() -> page.binding.videoView.isPlaying() && page.binding.loadingView.getVisibility() == View.GONE);
    }

    @Test
    public void noChannelSaysSoAndAnAutoStartedPageReturnsToMain() throws Exception {
        // An empty channel list together with the auto-live flag makes the page behave as if
        // MainActivity had auto-started it.
        Intent intent = new Intent(AppMain.ctx(), LivePage.class)
                .putParcelableArrayListExtra(LivePage.EXTRA_DATA, new ArrayList<Chal>())
                .putExtra(MainActivity.EXTRA_RETURN_FROM_AUTO_LIVE, true);
        LivePage page = Robolectric.buildActivity(LivePage.class, intent).setup().get();
        // Polls at most 100 rounds of 50 ms looper time plus 20 ms of real sleep, which is about 5
        // s of looper time. The sleep lets work outside the main looper progress.
        for (int i = 0; i < 100 && !page.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(page.isFinishing());
        assertEquals(AppMain.ctx().getString(R.string.no_available_programs), ShadowToast.getTextOfLatestToast());
        // The next started intent must target MainActivity and carry the auto-live flag back to
        // it.
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra(MainActivity.EXTRA_RETURN_FROM_AUTO_LIVE, false));
    }

    @Test
    public void aProgrammeEndingAtOrBeforeItsStartRunsToTheEndOfTheDay() {
        // This programme ends at 00:00, which is not after its 22:00 start.
        SamedayEpgBean late = new SamedayEpgBean();
        late.startTime = "22:00";
        late.endTime = "00:00";
        SamedayEpgBean early = new SamedayEpgBean();
        early.startTime = "06:00";
        early.endTime = "22:00";
        // At 23*60 = 1380, "early" (360 to 1320) is over. "late" starts at 1320, and with its end
        // taken as the end of the day (1440) it covers 1380, so the index is 1. At 5*60 = 300
        // neither programme has begun, so the result is -1.
        assertEquals(1, SamedayEpgAdapter.nowIndex(Arrays.asList(early, late), 23 * 60));
        assertEquals(-1, SamedayEpgAdapter.nowIndex(Arrays.asList(early, late), 5 * 60));
    }
}
