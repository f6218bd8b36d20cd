/*
 * Robolectric tests of the movie details page against the stub server. They cover playback of the
 * right episode, progress saved to history and resumed, episode paging, recommendations that
 * switch the page in place, the info and settings panels, favourites, kept player options and an
 * expired token. open builds a page from a bare VodMovie holding only an id and waits until both
 * the detail and the play URL have arrived, and openPlaying also waits until the player plays.
 * VodTagDBMgr is the shared store: tests seed it before opening a page and read it afterwards to
 * see what the page saved.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.linklib.data.UsrInfo;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodMovie;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import app.vod.key.KeyBuilder;
import speed.NetSpeedSource;
import subtitle.SubtitlePrefs;
import support.PlayerSettings;
import testutil.AppDriver;
import tv.danmaku.ijk.media.player.IMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MovieDetailsFragmentTest {
    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) {
            d.stop();
        }
    }

    /**
     * Everything but the id comes from the server, so the wait on detail and playUrl is what tells
     * the caller that both requests have finished.
     */
    private MovieDetailsFragment open(int vodId) {
        VodMovie movie = new VodMovie();
        movie.setVodId(vodId);
        MovieDetailsFragment page = new MovieDetailsFragment(movie);
        d.activity.changeFragmentAnim(page);
        d.waitFor(() -> page.detail != null && page.playUrl != null);
        return page;
    }

    /**
     * playerReady alone is not enough, because some tests need the position to advance, which only
     * happens while isPlaying is true.
     */
    private MovieDetailsFragment openPlaying(int vodId) {
        MovieDetailsFragment page = open(vodId);
        d.waitFor(() -> page.playerReady && page.playerView.isPlaying());
        return page;
    }

    @Test
    public void playsFirstEpisodeFromServerKeepsPositionInHistoryAndResumes() throws Exception {
        d = AppDriver.start(true);
        MovieDetailsFragment page = openPlaying(2001);
        assertEquals("江湖夜雨", page.titleText.getText().toString());
        // Episode URLs take the form origin/media/<vodId>/<episode>.mp4, and a movie with no saved
        // history starts at episode 1.
        assertEquals(d.server.getOrigin() + "/media/2001/1.mp4", page.playerView.mediaPlayer.getDataSource());

        // Advances the main looper's virtual clock by 30 seconds so playback moves on, then pops
        // the page so that it saves its progress under the history key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        d.activity.getSupportFragmentManager().popBackStack();
        String historyKey = new KeyBuilder().buildHistoryKey(d.activity);
        d.waitFor(() -> {
            VodMovie history = VodTagDBMgr.Ins().queryHistoryMovie(historyKey, 2001);
            // Progress is counted in milliseconds, so 30000 is the 30 seconds played above.
            return history != null && history.getPlayProgress() >= 30000;
        });

        MovieDetailsFragment again = openPlaying(2001);
        // The reopened page must seek to the saved position rather than start again from zero.
        d.waitFor(() -> again.playerView.getCurrentPosition() >= 30000);
    }

    @Test
    public void episodesArePagedAndOkPlaysTheEpisodeOfTheShownPage() throws Exception {
        d = AppDriver.start(true);
        MovieDetailsFragment page = openPlaying(2008);
        // Movie 2008 has 25 episodes, paged by 20: 1-20, then 21-25, with the first page loaded at
        // open.
        assertEquals(Arrays.asList("1-20", "21-25"), page.detail.getPageTitles());
        assertEquals(20, page.pageItems.size());

        // Choosing page index 1 leaves 5 items; choosing item 0 there and pressing OK plays
        // episode 21.
        page.pagingList.selectPosition(page.pagingGrid, 1);
        d.idle();
        assertEquals(5, page.pageItems.size());
        page.channelList.selectPosition(page.channelGrid, 0);
        d.idle();
        d.key(KeyEvent.KEYCODE_DPAD_CENTER);
        d.waitFor(() -> page.playerView.mediaPlayer != null
                && page.playerView.mediaPlayer.getDataSource().endsWith("/media/2008/21.mp4"));
        // playPos is zero-based: episode 21 is index 20.
        assertEquals(20, page.movie.getPlayPos());
    }

    /** The movie's history entry: its episode playPos was the last one watched. */
    private void saveEpisode(int vodId, int playPos) {
        VodMovie saved = new VodMovie();
        saved.setVodId(vodId);
        saved.setPlayPos(playPos);
        // Uses the history list's key so that the details page finds this entry when it opens the
        // same id.
        saved.setQueryKey(new KeyBuilder().historyKey(d.activity));
        VodTagDBMgr.Ins().insertHistoryMovie(saved);
    }

    @Test
    public void aSavedEpisodePastTheServersEpisodesPlaysTheFirst() throws Exception {
        d = AppDriver.start(true);
        // Episode 12 is beyond the episodes the server lists for 2002, so the page falls back to
        // episode 1 instead of failing.
        saveEpisode(2002, 12);
        MovieDetailsFragment page = openPlaying(2002);
        assertTrue(page.playerView.mediaPlayer.getDataSource().endsWith("/media/2002/1.mp4"));
    }

    @Test
    public void aCartoonOpenedByItsIdPagesItsEpisodesByTen() throws Exception {
        d = AppDriver.start(true);
        // Only paging is checked, so open is enough: 24 episodes in pages of 10 give 1-10, 11-20,
        // 21-24.
        MovieDetailsFragment page = open(4001);
        assertEquals(Arrays.asList("1-10", "11-20", "21-24"), page.detail.getPageTitles());
    }

    /** A saved episode on page 2 of a movie whose detail does not come: the panels still open. */
    @Test
    public void infoAndSettingsPanelsOpenBeforeTheDetailArrives() throws Exception {
        d = AppDriver.start(true);
        // Movie 9999 gets no detail from the server, and episode 25 places the saved position on a
        // second page.
        saveEpisode(9999, 25);
        VodMovie movie = new VodMovie();
        movie.setVodId(9999);
        MovieDetailsFragment page = new MovieDetailsFragment(movie);
        d.activity.changeFragmentAnim(page);
        d.idle();
        page.playerView.requestFocus();
        d.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Six virtual seconds after the centre key the info panel is hidden; DOWN is what opens
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, page.infoPanel.getVisibility());
        d.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.VISIBLE, page.infoPanel.getVisibility());
        page.playerView.requestFocus();
        d.key(KeyEvent.KEYCODE_MENU);
        // MENU opens the settings panel without the subtitle panel, and detail is still null, so
        // neither panel waited for the server.
        assertEquals(View.VISIBLE, page.settingsPanel.getVisibility());
        assertEquals(View.GONE, page.subtitlePanel.getVisibility());
        assertNull(page.detail);
    }

    @Test
    public void aPickedRecommendationShowsItsOwnTagsAndRecommendations() throws Exception {
        d = AppDriver.start(true);
        VodMovie other = new VodMovie();
        other.setVodId(1002);
        other.setTitle("龙城风云");
        other.setTypeId("1");
        other.setQueryKey("{\"topicId\":\"电影\"}");
        // Stored in the local list under the same query key as the movie opened below, which makes
        // it that page's only recommendation.
        VodTagDBMgr.Ins().insertMovies(other.getQueryKey(), Collections.singletonList(other));
        VodMovie movie = new VodMovie();
        movie.setVodId(1001);
        movie.setTitle("星河追梦");
        movie.setTypeId("1");
        // Marks 1001 as having subtitles, so its subtitle tag shows; 1002 is not marked, so the
        // tag hides after the switch.
        movie.subtitle = true;
        movie.setQueryKey(other.getQueryKey());
        MovieDetailsFragment page = new MovieDetailsFragment(movie);
        d.activity.changeFragmentAnim(page);
        d.waitFor(() -> page.playerReady && page.playerView.isPlaying());
        assertEquals(View.VISIBLE, page.subtitleTag.getVisibility());
        assertEquals(1, page.recommendationAdapter.size());
        // Plays for 15 virtual seconds, then records the URL and position to compare with what is
        // saved on switching.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        String url = page.playUrl.getUrl();
        long position = page.playerView.getCurrentPosition();

        page.recommendationGrid.getChildAt(0).requestFocus();
        d.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Picking the recommendation keeps the same page object and changes its movie to 1002 once
        // the new detail arrives.
        d.waitFor(() -> page.detail != null && page.movie.getVodId() == 1002);
        assertEquals(View.GONE, page.subtitleTag.getVisibility());
        assertEquals(1, page.recommendationAdapter.size());
        // Switching movies stores the old movie's progress in the play-URL cache for 1001 and that
        // URL, at least as far as the position read before the switch.
        assertTrue(VodTagDBMgr.Ins().queryCachePlayUrl(1001, url).getPlayProgress() >= position);
    }

    /** A recommendation from the local list that the server no longer has: its detail never comes. */
    @Test
    public void upOnAnEpisodeAfterPickingARemovedRecommendationGoesToTheButtons() throws Exception {
        d = AppDriver.start(true);
        VodMovie removed = new VodMovie();
        removed.setVodId(9999);
        removed.setTitle("旧片");
        removed.setQueryKey("{\"topicId\":\"电视剧\"}");
        // 9999 exists only locally and shares the query key with 2008, so it is the one
        // recommendation shown on 2008's page.
        VodTagDBMgr.Ins().insertMovies(removed.getQueryKey(), Collections.singletonList(removed));
        VodMovie movie = new VodMovie();
        movie.setVodId(2008);
        movie.setQueryKey(removed.getQueryKey());
        MovieDetailsFragment page = new MovieDetailsFragment(movie);
        d.activity.changeFragmentAnim(page);
        d.waitFor(() -> page.detail != null && page.playUrl != null);
        page.recommendationGrid.getChildAt(0).requestFocus();
        d.key(KeyEvent.KEYCODE_DPAD_CENTER);
        page.channelGrid.getChildAt(0).requestFocus();
        // After the switch the page holds movie 9999 with no detail, and UP on a leftover episode
        // must still work and must not restore the old detail.
        d.key(KeyEvent.KEYCODE_DPAD_UP);
        assertNull(page.detail);
        assertEquals(9999, page.movie.getVodId());
    }

    @Test
    public void leavingWhileBufferingStopsTheSpeedReadingAndResumingPlaysAgain() throws Exception {
        d = AppDriver.start(true);
        MovieDetailsFragment page = openPlaying(2001);
        // Signals buffering start directly through the page's info listener, which starts the
        // network speed readout.
        page.infoListener.onInfo(page.playerView.mediaPlayer, IMediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        d.controller.pause().stop();
        page.speedText.setText("");
        // Real-time sleep for two reading intervals, then idle to run anything posted meanwhile;
        // the text stays empty only if no reading reached the stopped page.
        Thread.sleep(NetSpeedSource.INTERVAL_MS * 2);
        d.idle();
        assertEquals("", page.speedText.getText().toString());
        d.controller.restart().resume();
        // Resuming must start playback again after the stop.
        d.waitFor(() -> page.playerReady && page.playerView.isPlaying());
    }

    @Test
    public void favouriteKeyTogglesTheFavourite() throws Exception {
        d = AppDriver.start(true);
        MovieDetailsFragment page = open(2002);
        // buildKey gives the favourites list key, the one the collect button writes under.
        String favKey = new KeyBuilder().buildKey(d.activity);

        page.collectButton.performClick();
        d.waitFor(() -> VodTagDBMgr.Ins().queryFavMovie(favKey, 2002) != null);
        page.collectButton.performClick();
        d.waitFor(() -> VodTagDBMgr.Ins().queryFavMovie(favKey, 2002) == null);
        // Two clicks add and then remove the entry, and the page's own flag follows the store.
        assertFalse(page.favorited);
    }

    @Test
    public void optionChoicesAreKeptAndBackClosesThePanelLayerByLayer() throws Exception {
        d = AppDriver.start(true);
        MovieDetailsFragment page = openPlaying(1001);
        // Movie 1001 offers four subtitle choices, and the settings listeners can only be used
        // once those have loaded.
        d.waitFor(() -> page.subtitleItems != null && page.subtitleItems.size() == 4);
        page.playerView.requestFocus();
        d.key(KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, page.settingsPanel.getVisibility());
        page.decodePanel.performClick();
        d.idle();
        assertEquals(View.VISIBLE, page.decodeGrid.getVisibility());
        // Calls the listeners directly with positions 0, 1 and 2; the reopened page shows these as
        // decodeIndex 0, subtitleIndex 1 and aspectIndex 2.
        page.decodeListener.onItemClick(null, 0);
        page.episodeListener.onItemClick(null, 1);
        page.aspectListener.onItemClick(null, 2);

        // BACK closes one layer at a time: first the decode grid, back to the option list, then
        // the settings panel, and the page itself stays.
        d.key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, page.decodeGrid.getVisibility());
        assertEquals(View.VISIBLE, page.optionLayout.getVisibility());
        d.key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, page.settingsPanel.getVisibility());
        assertTrue(d.page() == page);

        // Decode choice 0 is stored as hardware decoding, and subtitle choice 1 is stored for
        // movie 1001 as zh-CN.
        assertTrue(new PlayerSettings(d.activity).isHardwareDecode());
        assertEquals("zh-CN", SubtitlePrefs.getInstance().getSubtitle(1001));

        d.activity.getSupportFragmentManager().popBackStack();
        d.idle();
        MovieDetailsFragment again = openPlaying(1001);
        d.waitFor(() -> again.subtitleItems != null && again.subtitleItems.size() == 4);
        // Choices are read back from storage by a new page object, not kept on the old one.
        assertEquals(1, again.subtitleIndex);
        assertEquals(2, again.aspectIndex);
        assertEquals(0, again.decodeIndex);
    }

    @Test
    public void noPlaybackWhileTheTokenIsExpired() throws Exception {
        d = AppDriver.start(true);
        // Keeps paid status and the current token but sets expire to 1, and per the test name the
        // token then counts as expired.
        UsrInfo.Ins().update(new JSONObject().put("paid", true).put("needPay", false).put("token", UsrInfo.Ins().getToken()).put("expire", 1L));
        MovieDetailsFragment page = open(2002);
        d.idle();
        // No media player is created while the token is expired, yet seeking stays enabled.
        assertNull(page.playerView.mediaPlayer);
        assertTrue(page.seekEnabled);
    }
}
