/*
 * Starts the whole app as a paid device through AppDriver on a 1920x1080 dp screen and drives the
 * home page with keys, clicks and selection changes. The checks read the page's package-visible
 * fields, such as its adapters, grids, animator and loading flags, to cover the kind menu, row
 * loading and layout, focus, live channels, the menu popup and the static row helpers. Data comes
 * from the driver's server and rows animate in, so most checks poll with waitFor.
 * KindCache.entries is static and filled by the live tests, so tearDown clears it before stopping
 * the driver.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.RowPresenter;

import com.linklib.utils.AppAdapter;
import com.models.live.LivePage;
import com.models.live.datas.Chal;
import com.models.vod.datas.HomeListRow;
import com.renbevia.MainActivity;
import com.timi.tv.s703.R;
import com.vod.db.datas.VodKind;
import com.vod.db.datas.VodMovie;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.data.HomeDataHelper;
import cache.KindCache;
import presenters.MovieRowPresenter;
import testutil.AppDriver;
import ui.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1920dp-h1080dp")
public class HomeFragmentTest {
    private AppDriver d;

    @After
    public void tearDown() {
        // Without this, channels put into the static cache by one test would appear in the live
        // kind of the next test.
        KindCache.entries.clear();
        if (d != null) {
            d.stop();
        }
    }

    /** Starts a paid device and waits for the home page's kinds, first rows and intro. */
    private HomeFragment startHome() throws Exception {
        d = AppDriver.start(true);
        HomeFragment home = (HomeFragment) d.page();
        // A first run reloads the kinds once the page's own load has been stored.
        d.waitFor(() -> !AppAdapter.getInstance().getB("isFirstRun", true));
        // The wait needs more than three kinds, at least one laid-out row and no intro animation
        // running; the later selection and key tests depend on this settled state.
        d.waitFor(() -> home.kindAdapter.size() > 3 && home.mainGrid.getChildCount() > 0 && !home.animating);
        return home;
    }

    /** Menu on the kind menu: the popup shows. */
    private void openPopup(HomeFragment home) {
        d.key(KeyEvent.KEYCODE_MENU);
        d.waitFor(() -> home.popupHolder != null && home.popupHolder.window.isShowing());
    }

    /** The row holders the page has laid out, in order. */
    private static List<MovieRowPresenter.Holder> rows(HomeFragment home) {
        List<MovieRowPresenter.Holder> rows = new ArrayList<>();
        for (int i = 0; i < home.mainGrid.getChildCount(); i++) {
            // Each grid child is a row wrapped by ItemBridgeAdapter. Its presenter maps the inner
            // view holder back to the row view holder, and the cast assumes that every row uses
            // MovieRowPresenter.
            ItemBridgeAdapter.ViewHolder vh = (ItemBridgeAdapter.ViewHolder) home.mainGrid.getChildViewHolder(home.mainGrid.getChildAt(i));
            rows.add((MovieRowPresenter.Holder) ((RowPresenter) vh.getPresenter()).getRowViewHolder(vh.getViewHolder()));
        }
        return rows;
    }

    /**
     * Only rows that currently have views are searched, so a movie in a row that is not laid out
     * does not count.
     */
    private static boolean showsMovie(HomeFragment home, String title) {
        for (MovieRowPresenter.Holder row : rows(home)) {
            for (Object item : ((HomeListRow) row.getRowObject()).items) {
                // Items that are not movies, such as child-kind tiles, are skipped, and titles
                // must match exactly.
                if (item instanceof VodMovie && ((VodMovie) item).getTitle().equals(title)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Chal chal(String id, String group) {
        Chal chal = new Chal();
        chal.setId(id);
        chal.setName("Channel " + id);
        chal.setGroup(group);
        return chal;
    }

    private static VodMovie movie(String title, String year, int episodes) {
        VodMovie movie = new VodMovie();
        movie.setTitle(title);
        movie.setYear(year);
        movie.setVideoTotal(episodes);
        return movie;
    }

    @Test
    public void kindMenuAndRowsComeFromTheServerAndOkOpensDetails() throws Exception {
        HomeFragment home = startHome();
        // These values come from the driver's server data. Index 1 is also the live kind that the
        // live-channel tests select.
        assertEquals("精选", ((VodKind) home.kindAdapter.get(0)).getUiName());
        assertEquals(4, ((VodKind) home.kindAdapter.get(1)).getContentLayoutType());
        assertEquals("电影", ((VodKind) home.kindAdapter.get(2)).getName());
        d.waitFor(() -> showsMovie(home, "星河追梦"));
        // Down moves focus from the kind menu into the first row, and centre opens the focused
        // movie's details.
        d.key(KeyEvent.KEYCODE_DPAD_DOWN);
        d.key(KeyEvent.KEYCODE_DPAD_CENTER);
        d.waitFor(() -> d.page() instanceof MovieDetailsFragment);
    }

    @Test
    public void anotherKindsRowsSlideInWithTheirSpacingAndAChildKindOpensItsMovies() throws Exception {
        HomeFragment home = startHome();
        // Selecting kind 2 and then kind 3 shows that rows are replaced, not added: kind 3's movie
        // appears and kind 2's is gone.
        home.rowList.setSelectedPosition(2);
        d.waitFor(() -> home.shownPosition == 2 && showsMovie(home, "龙城风云"));
        home.rowList.setSelectedPosition(3);
        // A null rowAnimator means the slide-in has ended. After that, nextGrid is hidden again
        // and mainGrid has the spacing from the dimension resource.
        d.waitFor(() -> home.shownPosition == 3 && home.rowAnimator == null && showsMovie(home, "江湖夜雨"));
        assertFalse(showsMovie(home, "龙城风云"));
        assertEquals(View.GONE, home.nextGrid.getVisibility());
        assertEquals(home.getResources().getDimensionPixelSize(R.dimen.home_ex_layout_movies_row_vertical_space),
                home.mainGrid.getVerticalSpacing());
        for (MovieRowPresenter.Holder row : rows(home)) {
            // A row whose first item is a VodKind holds child kinds, and a click on its first tile
            // opens MoviesFragment.
            if (((HomeListRow) row.getRowObject()).items.get(0) instanceof VodKind) {
                row.gridView.getChildAt(0).performClick();
            }
        }
        d.waitFor(() -> d.page() instanceof MoviesFragment);
        // Another first kind there: the grid follows it and leaves the child kind.
        MoviesFragment movies = (MoviesFragment) d.page();
        // A null movieSubscription means the page has no movie load in flight.
        d.waitFor(() -> movies.videoAdapter.size() > 0 && movies.movieSubscription == null);
        // Focusing the first entry of firstList makes the grid follow that kind; the wait ends
        // only when the grid's first movie has type id "1".
        movies.firstList.findViewHolderForAdapterPosition(0).itemView.requestFocus();
        d.waitFor(() -> movies.movieSubscription == null && movies.videoAdapter.size() > 0
                && "1".equals(((VodMovie) movies.videoAdapter.get(0)).getTypeId()));
    }

    @Test
    public void onAFirstRunTheStoredHomeDataReloadsTheKinds() throws Exception {
        HomeFragment home = startHome();
        int kinds = home.kindAdapter.size();
        // Removing all but three kinds and setting the first-run flag again lets the reload show:
        // loading home data through HomeDataHelper must restore the full kind count and clear the
        // flag.
        home.kindAdapter.removeItems(3, kinds - 3);
        AppAdapter.getInstance().saveB("isFirstRun", true);
        // blockingFirst returns after the helper's first emission, so the stored data exists
        // before the test starts waiting.
        HomeDataHelper.getInstance().load(d.activity).blockingFirst();
        d.waitFor(() -> home.kindAdapter.size() == kinds);
        assertFalse(AppAdapter.getInstance().getB("isFirstRun", true));
    }

    @Test
    public void eachRowTakesTheHeightOfItsTitleAndTilesAndStartsBelowTheOneBefore() throws Exception {
        HomeFragment home = startHome();
        home.rowList.setSelectedPosition(2);
        d.waitFor(() -> home.shownPosition == 2 && home.rowAnimator == null && rows(home).size() > 2);
        // Integer.MIN_VALUE lets the first row pass the position check whatever its top is.
        int previousBottom = Integer.MIN_VALUE;
        for (MovieRowPresenter.Holder row : rows(home)) {
            // Each row must start at or below the bottom of the row above, and every tile must lie
            // within its row grid's height.
            assertTrue(row.view.getTop() >= previousBottom);
            for (int i = 0; i < row.gridView.getChildCount(); i++) {
                View tile = row.gridView.getChildAt(i);
                assertTrue(tile.getTop() >= 0 && tile.getBottom() <= row.gridView.getHeight());
            }
            previousBottom = row.view.getBottom();
        }
    }

    @Test
    public void upFromTheFirstRowReturnsTheFocusToTheSelectedKind() throws Exception {
        HomeFragment home = startHome();
        home.rowList.setSelectedPosition(2);
        home.rowList.requestFocus();
        d.waitFor(() -> home.shownPosition == 2 && home.rowAnimator == null && showsMovie(home, "龙城风云"));
        d.key(KeyEvent.KEYCODE_DPAD_DOWN);
        d.key(KeyEvent.KEYCODE_DPAD_DOWN);
        d.key(KeyEvent.KEYCODE_DPAD_UP);
        // One Up from the second row keeps focus in the rows; the next Up leaves them and must
        // focus the item of the kind selected earlier, at position 2.
        assertTrue(home.mainGrid.hasFocus());
        d.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(2, home.rowList.getSelectedPosition());
        assertTrue(home.rowList.findViewHolderForAdapterPosition(2).itemView.hasFocus());
    }

    @Test
    public void leavingRightAfterASelectionEndsItsWaitingRowLoad() throws Exception {
        HomeFragment home = startHome();
        // press sends one key without waiting for the app to settle; loading being true shows that
        // a row load is waiting for the selection to rest.
        AppDriver.press(d.activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(home.rowLoaderState.loading);
        // The activity is destroyed while the load still waits. Sleeping past SELECT_DELAY and
        // then idling lets the delayed load fire after the page is gone, and the test passes if
        // nothing throws.
        d.controller.pause().stop().destroy();
        // The selection's rest is measured on the wall clock.
        Thread.sleep(HomeFragment.SELECT_DELAY);
        d.idle();
        // The controller is already destroyed, so cleanup is done by hand here, and d is set to
        // null so that tearDown does not call stop() again.
        d.server.stop();
        AppDriver.resetSingletons();
        d = null;
    }

    @Test
    public void liveKindShowsKeptChannelsRemovingAFavouriteUpdatesItsRowAndOkOpensLiveTv() throws Exception {
        Chal a = chal("a", "News");
        Chal b = chal("b", "News");
        // Channels stored under the sc_tv string appear in the live kind, which sits at menu
        // position 1 and shows one row.
        KindCache.entries.put(RuntimeEnvironment.getApplication().getString(R.string.sc_tv),
                new ArrayList<>(Arrays.asList(a, b)));
        HomeFragment home = startHome();
        home.rowList.setSelectedPosition(1);
        d.waitFor(() -> home.shownPosition == 1 && rows(home).size() == 1);
        rows(home).get(0).gridView.getChildAt(0).performLongClick();
        // The long press opens a dialog, and its remove button takes channel a out, leaving a row
        // that holds only b.
        ShadowDialog.getLatestDialog().findViewById(R.id.home_chal_remove_ok).performClick();
        d.waitFor(() -> ((HomeListRow) rows(home).get(0).getRowObject()).items.equals(Collections.singletonList(b)));
        // Centre on the remaining channel starts LivePage as a separate activity rather than
        // opening a fragment.
        d.key(KeyEvent.KEYCODE_DPAD_CENTER);
        d.idle();
        assertEquals(LivePage.class.getName(), shadowOf(d.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returnFromAutoLiveSelectsTheLiveKind() throws Exception {
        // Here the channel is stored under its group name rather than under sc_tv, and the live
        // kind still appears at position 1.
        KindCache.entries.put("News", new ArrayList<>(Collections.singletonList(chal("a", "News"))));
        HomeFragment home = startHome();
        // Applying the extra and then restoring the current fragment takes the path of a return
        // from auto live, which must select kind 1.
        d.activity.applyStartIntent(new Intent().putExtra(MainActivity.EXTRA_RETURN_FROM_AUTO_LIVE, true));
        d.activity.restoreCurrentFragment();
        d.waitFor(() -> home.shownPosition == 1);
        assertEquals(1, home.rowList.getSelectedPosition());
    }

    @Test
    public void menuPopupClearsMemoryAndAPosterTintsTheBackground() throws Exception {
        HomeFragment home = startHome();
        openPopup(home);
        // The clear-memory entry shows a custom toast whose tips text ends with the memory suffix.
        home.popupHolder.window.getContentView().findViewById(R.id.home_popup_clear_memory).performClick();
        d.idle();
        TextView tips = ShadowToast.getLatestToast().getView().findViewById(R.id.clear_memory_tips_text_v);
        assertTrue(tips.getText().toString().endsWith("MB 内存"));
        // Calling onResourceReady directly with an 8x8 bitmap skips image loading; the root
        // background then becomes a TransitionDrawable.
        new HomeGradientTarget(home, home.backgroundDrawable).onResourceReady(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), null);
        assertTrue(home.rootView.getBackground() instanceof TransitionDrawable);
    }

    @Test
    public void theMenuPopupsSettingsEntryOpensTheSettingsPageAndBackReturnsHome() throws Exception {
        HomeFragment home = startHome();
        openPopup(home);
        // Opening settings also closes the popup, and Back must return to the same HomeFragment
        // instance.
        home.popupHolder.window.getContentView().findViewById(R.id.home_popup_settings).performClick();
        d.waitFor(() -> d.page() instanceof SettingsFragment);
        assertFalse(home.popupHolder.window.isShowing());
        d.key(KeyEvent.KEYCODE_BACK);
        d.waitFor(() -> d.page() == home);
    }

    @Test
    public void topicRowsTakeTheNewestYearAndTheSeriesAndEmptyRowsAreDropped() {
        // The static helpers use a fresh HomeFragment that is never attached, only as the holder
        // of kindMovies and cachedCount, so no app start is needed.
        HomeFragment host = new HomeFragment();
        VodKind kind = new VodKind();
        kind.setName("k");
        VodMovie a = movie("A", "2024", 1);
        VodMovie b = movie("B", "2024", 12);
        host.kindMovies.put("k", Arrays.asList(a, b, movie("C", "2023", 1)));
        // Only the 2024 movies, the newest year in the kind, count as new releases; of those, only
        // B, with 12 episodes, counts as a latest update.
        assertEquals(Arrays.asList(a, b), HomeFragment.getNewReleases(host, kind));
        assertEquals(Collections.singletonList(b), HomeFragment.getLatestUpdates(host, kind));
        ArrayObjectAdapter rows = new ArrayObjectAdapter();
        rows.add(new HomeListRow(new ArrayList(), null, null, "none yet"));
        rows.add(new HomeListRow(Collections.singletonList(a), null, null, "some"));
        // prepareRowsAdapter drops the row with an empty item list and keeps the other one, and
        // cachedCount records the 1 row kept.
        HomeFragment.prepareRowsAdapter(host, rows);
        assertEquals(1, rows.size());
        assertEquals(1, host.cachedCount);
    }
}
