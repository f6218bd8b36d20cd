/*
 * Starts the app in view mode 2 so that its first page is HomeSimpleFragment, then clicks the
 * tiles, the banner and the status strip and checks where each one leads. In-app destinations are
 * fragment pages that Back leaves again, while live and playback start their own activities. The
 * personal-centre test also registers a settings activity with the package manager so that the
 * network tile's fallback can be seen. tearDown stops the driver if it was started.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.linklib.utils.AppAdapter;
import com.models.live.LivePage;
import com.models.playback.PlaybackPage;
import com.timi.tv.s703.R;
import com.utils.AppMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testutil.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeSimpleFragmentTest {
    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) {
            d.stop();
        }
    }

    private HomeSimpleFragment startSimpleHome() throws Exception {
        // The mode must be saved before AppDriver.start, which builds the first page from it.
        AppAdapter.getInstance().saveInt(AppMain.ctx().getString(R.string.module_view_mode), 2);
        d = AppDriver.start(true);
        return (HomeSimpleFragment) d.page();
    }

    /**
     * Every tile must return to the simple home with Back, so the next call in a sequence starts
     * from the same page.
     */
    private void openAndBack(View tile, Class<?> page) {
        tile.performClick();
        d.waitFor(() -> page.isInstance(d.page()));
        d.key(KeyEvent.KEYCODE_BACK);
        d.waitFor(() -> d.page() instanceof HomeSimpleFragment);
    }

    /**
     * idle runs the queued main-looper work so the start is recorded; getNextStartedActivity takes
     * the oldest recorded start off the shadow's queue.
     */
    private void assertStarts(View tile, Class<?> activity) {
        tile.performClick();
        d.idle();
        assertEquals(activity.getName(), shadowOf(d.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tilesAndStatusStripOpenTheirPages() throws Exception {
        HomeSimpleFragment home = startSimpleHome();
        // macView already has text by the time the driver hands over the page.
        assertTrue(home.macView.getText().length() > 0);
        openAndBack(home.infoLayout, PersonalCenterFragment.class);
        openAndBack(home.movieItem, MoviesFragment.class);
        // The tile at itemViews[9] also leads to MoviesFragment.
        openAndBack(home.itemViews[9], MoviesFragment.class);
        openAndBack(home.favItem, FavHistoryFragment.class);
        openAndBack(home.searchItem, SearchPageFragment.class);
        assertStarts(home.liveItem, LivePage.class);
        assertStarts(home.playbackItem, PlaybackPage.class);
    }

    @Test
    public void bannerShowsRecommendedMoviesAndRotates() throws Exception {
        HomeSimpleFragment home = startSimpleHome();
        assertTrue(home.bannerAdapter.getItemCount() > 1);
        // The banner has more than one item and moves to item 1 by itself; a click on bannerRoot
        // then opens the details page.
        d.waitFor(() -> home.bannerPager.getCurrentItem() == 1);
        home.bannerRoot.performClick();
        d.waitFor(() -> d.page() instanceof MovieDetailsFragment);
    }

    @Test
    public void personalCentreNetworkAndHistoryTilesOpenTheirPages() throws Exception {
        HomeSimpleFragment home = startSimpleHome();
        home.infoLayout.performClick();
        d.waitFor(() -> d.page() instanceof PersonalCenterFragment);
        PersonalCenterFragment centre = (PersonalCenterFragment) d.page();
        // No TV settings app here: the network tile falls back to the system settings.
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, startActivity fails for intents that nothing resolves, so
        // registering an activity for ACTION_SETTINGS makes that intent the only one that can
        // start.
        shadowOf(app).checkActivities(true);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.Settings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_SETTINGS), settings);
        centre.networkView.performClick();
        // The recorded start carries ACTION_SETTINGS, which shows that the fallback was taken.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        centre.historyView.performClick();
        d.waitFor(() -> d.page() instanceof FavHistoryFragment);
        // The history tile opens FavHistoryFragment with tabType 1.
        assertEquals(1, ((FavHistoryFragment) d.page()).tabType);
    }
}
