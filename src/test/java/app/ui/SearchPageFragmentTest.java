/*
 * Robolectric tests of the search page with the app on its simple home page. They cover typed
 * pinyin initials, traditional text simplified, zhuyin turned into initials, and voice keywords
 * turned into spaced upper-case pinyin. waitForSearch waits until the page is shown, its pinyin
 * key row is built and no movie load is running, and the tests then wait for results through
 * shows.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.linklib.utils.AppAdapter;
import com.timi.tv.s703.R;
import com.utils.AppMain;
import com.vod.db.datas.VodMovie;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import launcher.PlaybackLauncher;
import testutil.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w960dp-h540dp")
public class SearchPageFragmentTest {
    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) {
            d.stop();
        }
    }

    /**
     * Saves view mode 2 before launch, which makes the simple home page the start page.
     */
    private void startHome() throws Exception {
        AppAdapter.getInstance().saveInt(AppMain.ctx().getString(R.string.module_view_mode), 2);
        d = AppDriver.start(true);
    }

    private SearchPageFragment waitForSearch() {
        d.waitFor(() -> d.page() instanceof SearchPageFragment);
        SearchPageFragment page = (SearchPageFragment) d.page();
        d.waitFor(() -> page.pyKeyRow != null && page.movieLoadSubscription == null);
        return page;
    }

    /**
     * Linear scan of the result adapter for the given id.
     */
    private boolean shows(SearchPageFragment page, int vodId) {
        for (int i = 0; i < page.resultAdapter.size(); i++) {
            if (((VodMovie) page.resultAdapter.get(i)).getVodId() == vodId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys are found by view tag; a missing key throws instead of being skipped, so a changed
     * keyboard fails the test at that point.
     */
    private void pressKey(SearchPageFragment page, String key) {
        for (int i = 0; i < page.keyList.getChildCount(); i++) {
            if (key.equals(page.keyList.getChildAt(i).getTag())) {
                page.keyList.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no key " + key);
    }

    @Test
    public void typedInitialsFindTheMovieAndOkOpensDetails() throws Exception {
        startHome();
        PlaybackLauncher.startSearch(d.activity);
        SearchPageFragment page = waitForSearch();
        d.waitFor(() -> page.keyList.getChildCount() > 0);
        for (String key : new String[]{"X", "H", "Z", "M"}) {
            pressKey(page, key);
        }
        d.waitFor(() -> page.movieLoadSubscription == null && shows(page, 1001));
        // The pressed keys build a lower-case keyword, xhzm, which matches 1001.
        assertEquals("xhzm", page.searchRequest.keyword);

        page.resultGrid.requestFocus();
        d.key(KeyEvent.KEYCODE_DPAD_CENTER);
        d.waitFor(() -> d.page() instanceof MovieDetailsFragment);
    }

    @Test
    public void traditionalTextIsSimplifiedAndZhuyinBecomesInitials() throws Exception {
        startHome();
        PlaybackLauncher.startSearch(d.activity);
        SearchPageFragment page = waitForSearch();

        page.searchEditText.setText("星河追夢");
        // Traditional input is simplified before the search, and text in characters has
        // keywordType 1.
        assertEquals("星河追梦", page.searchRequest.keyword);
        assertEquals(1, page.searchRequest.keywordType);
        d.waitFor(() -> page.movieLoadSubscription == null && shows(page, 1001));

        page.inputTypeLayout.performClick();
        assertFalse(page.pyFullMode);
        // After switching away from full pinyin mode, appended zhuyin replaces the keyword with
        // lower-case initials of keywordType 2.
        page.searchEditText.append("ㄒㄏ");
        assertEquals("xh", page.searchRequest.keyword);
        assertEquals(2, page.searchRequest.keywordType);
    }

    @Test
    public void voiceKeywordSearchesNameDirectorAndActorByPinyin() throws Exception {
        startHome();
        d.activity.openUnifiedVoiceSearch("林晓明");
        SearchPageFragment page = waitForSearch();
        d.waitFor(() -> page.movieLoadSubscription == null && shows(page, 1001));
        // Each syllable is upper-cased and followed by a space, including the last one, and a
        // voice search is shown unfiltered.
        assertEquals("LIN XIAO MING ", page.voiceSearchRequest.voiceCfg.searchNameDirectorActor);
        assertTrue(page.unfiltered);

        // A second voice search reuses the page object; traditional text is simplified first, and
        // resultCount matches what is shown.
        d.activity.openUnifiedVoiceSearch("星河追夢");
        d.waitFor(() -> "XING HE ZHUI MENG ".equals(page.voiceSearchRequest.voiceCfg.searchNameDirectorActor)
                && page.movieLoadSubscription == null && shows(page, 1001));
        assertEquals(page.resultAdapter.size(), page.resultCount);
    }
}
