/*
 * Robolectric tests of the movies grid reached from the simple home page's movie tile, which shows
 * the first kind (type 1, 12 movies, pages of 10). They check paging on DOWN from the last loaded
 * row, a retry after a failed page, the query built from the second-kind filter, the filter menu
 * and the first-kind list, and a recreated activity. movieSubscription is null whenever no page
 * load is in flight, so the tests wait on it after every action.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;

import androidx.leanback.widget.HorizontalGridView;

import com.linklib.utils.AppAdapter;
import com.timi.tv.s703.R;
import com.utils.AppMain;
import com.vod.db.datas.VodMovie;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import testutil.AppDriver;

/**
 * A fixed 960x540 dp screen fixes how many movies fit in a row, and the positions used by
 * focusMovie depend on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w960dp-h540dp")
public class MoviesFragmentTest {
    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) {
            d.stop();
        }
    }

    /** Simple home, then its movie tile (the first kind, 电影: 12 movies, pages of 10). */
    private MoviesFragment openMovies() throws Exception {
        // Mode 2 makes launch open HomeSimpleFragment, the page that has movieItem.
        AppAdapter.getInstance().saveInt(AppMain.ctx().getString(R.string.module_view_mode), 2);
        d = AppDriver.start(true);
        ((HomeSimpleFragment) d.page()).movieItem.performClick();
        d.waitFor(() -> d.page() instanceof MoviesFragment);
        MoviesFragment page = (MoviesFragment) d.page();
        // Waits until the first page is in the adapter and its load has finished.
        d.waitFor(() -> page.videoAdapter.size() > 0 && page.movieSubscription == null);
        return page;
    }

    /** Gives the grid's movie at position the focus (the driver's keys do not move focus between views). */
    private void focusMovie(MoviesFragment page, int position) {
        // Selecting first scrolls the item into place, and idle lays it out so that its view
        // holder exists before focus is requested.
        page.leanVideoList.setSelectedPosition(position);
        d.idle();
        page.leanVideoList.findViewHolderForAdapterPosition(position).itemView.requestFocus();
    }

    /**
     * Fails unless every loaded movie has the given type id, so a page from another kind would be
     * caught.
     */
    private void assertAll(MoviesFragment page, String typeId) {
        for (int i = 0; i < page.videoAdapter.size(); i++) {
            assertEquals(typeId, ((VodMovie) page.videoAdapter.get(i)).getTypeId());
        }
    }

    @Test
    public void kindGridPagesDownToTheLastPageAndOkOpensDetails() throws Exception {
        MoviesFragment page = openMovies();
        assertEquals(10, page.videoAdapter.size());
        // count is the kind's total of 12, while the adapter holds only the first page of 10.
        assertEquals(12, page.queryParams.count);
        assertAll(page, "1");

        // DOWN on the second of two loaded rows (past the first six) loads the next page
        focusMovie(page, 6);
        d.key(KeyEvent.KEYCODE_DPAD_DOWN);
        d.waitFor(() -> page.videoAdapter.size() == 12 && page.movieSubscription == null);
        // Positions 6 to 9 are on the second row, so DOWN there loads page 2 and brings the
        // adapter to 12.
        assertEquals(2, page.queryParams.page);
        assertAll(page, "1");

        // the last page: DOWN on its row loads nothing more
        focusMovie(page, 10);
        d.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Page 2 already holds all 12 movies, so no new load starts and the page number stays at
        // 2.
        assertEquals(2, page.queryParams.page);
        assertNull(page.movieSubscription);

        // OK on the focused movie opens its details page.
        d.key(KeyEvent.KEYCODE_DPAD_CENTER);
        d.waitFor(() -> d.page() instanceof MovieDetailsFragment);
    }

    @Test
    public void aPageThatFailsToLoadIsAskedForAgain() throws Exception {
        MoviesFragment page = openMovies();
        // With the server stopped, the page 2 request fails, and the page number stays at 1 so the
        // next DOWN asks for page 2 again.
        d.server.stop();
        focusMovie(page, 6);
        d.key(KeyEvent.KEYCODE_DPAD_DOWN);
        d.waitFor(() -> page.movieSubscription == null);
        assertEquals(1, page.queryParams.page);
    }

    @Test
    public void secondKindFilterAndFirstKindMakeTheQuery() throws Exception {
        MoviesFragment page = openMovies();

        // Second-kind choice 2 sets the area filter, and the kind's type_id stays in the query
        // beside it.
        page.secondKindListener.onItemSelected(null, 2);
        d.waitFor(() -> page.movieSubscription == null);
        assertEquals(Collections.singletonList("香港"), page.queryParams.params.get("vod_area"));
        assertEquals(Collections.singletonList("1"), page.queryParams.params.get("type_id"));

        page.filterLayout.performClick();
        // The type group is the last group in the filter menu, and its option 1 sets type_class
        // and drops the area filter.
        int typeGroup = page.leanMenuAdapter.size() - 1;
        page.leanMenu.setSelectedPosition(typeGroup);
        d.idle();
        HorizontalGridView options = (HorizontalGridView) page.leanMenu.findViewHolderForAdapterPosition(typeGroup).itemView;
        options.getChildAt(1).performClick();
        d.waitFor(() -> page.movieSubscription == null);
        assertNull(page.queryParams.params.get("vod_area"));
        assertEquals(Collections.singletonList("动作"), page.queryParams.params.get("type_class"));
        assertEquals("动作", page.resultsView.getText().toString());

        // Focusing first-kind item 1 switches type_id to 2 and reloads; the wait checks the first
        // movie so that it does not pass on the old list.
        page.firstList.findViewHolderForAdapterPosition(1).itemView.requestFocus();
        d.waitFor(() -> page.movieSubscription == null && page.videoAdapter.size() > 0
                && "2".equals(((VodMovie) page.videoAdapter.get(0)).getTypeId()));
        assertEquals(Collections.singletonList("2"), page.queryParams.params.get("type_id"));
        assertAll(page, "2");
    }

    /** Android rebuilds the shown pages when it recreates the activity; the app then starts over. */
    @Test
    public void theMoviesPageSurvivesARecreatedActivity() throws Exception {
        openMovies();
        // Recreating the activity must not crash while the movies page is shown, and the app must
        // land on the simple home page.
        d.controller.recreate();
        d.waitFor(() -> d.controller.get().getLastFragment() instanceof HomeSimpleFragment);
    }
}
