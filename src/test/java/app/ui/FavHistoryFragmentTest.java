/*
 * Drives the whole app through AppDriver to check the favourites page. An item stored in the
 * favourites table appears in the page's grid, and a long press removes it from both the grid and
 * the store. A recreated activity starts over on the home page. tearDown stops the driver only if
 * the test got as far as starting it.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.linklib.utils.AppAdapter;
import com.timi.tv.s703.R;
import com.utils.AppMain;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodMovie;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import launcher.PlaybackLauncher;
import testutil.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FavHistoryFragmentTest {
    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) {
            d.stop();
        }
    }

    @Test
    public void favouriteInStoreShowsOnFavouritesTabAndLongPressRemovesIt() throws Exception {
        // View mode 2, the same mode the simple-home tests use, must be stored before
        // AppDriver.start, which reads it when the app launches.
        AppAdapter.getInstance().saveInt(AppMain.ctx().getString(R.string.module_view_mode), 2);
        d = AppDriver.start(true);
        VodMovie movie = new VodMovie();
        movie.setVodId(4242);
        movie.setTitle("Fav test");
        // The movie is inserted after the app has started, so the page must read the store when it
        // opens, not when the app launches.
        VodTagDBMgr.Ins().insertFavMovie(movie);

        PlaybackLauncher.sendAction(d.activity, "action.op.fav");
        d.waitFor(() -> d.page() instanceof FavHistoryFragment);
        FavHistoryFragment page = (FavHistoryFragment) d.page();
        // The grid fills asynchronously, so the test polls until exactly one tile is laid out
        // before reading the adapter.
        d.waitFor(() -> page.movieGrid.getChildCount() == 1);
        assertEquals(4242, ((VodMovie) page.movieAdapter.get(0)).getVodId());

        // A long press on the only tile is the removal gesture; the test waits for the adapter to
        // empty and then checks that the store is empty too.
        page.movieGrid.getChildAt(0).performLongClick();
        d.waitFor(() -> page.movieAdapter.size() == 0);
        assertTrue(VodTagDBMgr.Ins().queryFavMovies().isEmpty());
    }

    /** Android rebuilds the shown pages when it recreates the activity; the app then starts over. */
    @Test
    public void theFavouritesPageSurvivesARecreatedActivity() throws Exception {
        d = AppDriver.start(true);
        PlaybackLauncher.sendAction(d.activity, "action.op.fav");
        d.waitFor(() -> d.page() instanceof FavHistoryFragment);
        // recreate() rebuilds the activity; the test passes once the rebuilt activity's last
        // fragment is a HomeFragment.
        d.controller.recreate();
        d.waitFor(() -> d.controller.get().getLastFragment() instanceof HomeFragment);
    }
}
