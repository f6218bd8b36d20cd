/*
 * Checks VodTagHelper against a StubServer. It covers scanMovies paging, the counts it writes back
 * into the KeyBuilder and the rows it caches; a detail with its episode URLs; a play URL restored
 * with its saved position; and makeAbsUrl joining. setUp makes the device paid, activated and
 * holding a token, and opens VodTagDBMgr so that scanned pages and saved positions have a
 * database.
 */
package com.vod.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VODDetail;
import com.vod.db.datas.VODPlayUrl;
import com.vod.db.datas.VodMovie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.vod.key.KeyBuilder;
import appcore.AppCore;
import com.linklib.data.Dev;
import token.TokenService;
import auth.AuthManager;
import stubserver.StubServer;
import testutil.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VodTagHelperTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own helper.
     */
    private final VodTagHelper helper = new VodTagHelper();
    private StubServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        ctx = RuntimeEnvironment.getApplication();
        AppCore.getInstance().settings.setInnerHost("https://api.vod.example/api/app");
        AppCore.getInstance().settings.setConfFileName("conf");
        server.markPaid(Dev.Ins().getMac(ctx)); // the catalogue answers a paid device's token only
        AppCore.getInstance().activateDevice(ctx);
        TokenService.getInstance().requestToken(ctx);
        VodTagDBMgr.init(ctx);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The key asks for movies of type_id 1 in area "美国", cacheable and paged, with pageSize movies
     * per page.
     */
    private KeyBuilder moviesOfKind(int pageSize) {
        KeyBuilder kb = new KeyBuilder();
        kb.pageCode = "1-1-33";
        kb.pageName = "MoviesPage";
        kb.requestMode = 3;
        kb.cacheable = true;
        kb.paged = true;
        kb.pageSize = pageSize;
        kb.put("type_id", "1");
        kb.put("vod_area", "美国");
        return kb;
    }

    /**
     * Returns only the ids from the first emission of scanMovies.
     */
    private List<Integer> scan(KeyBuilder kb) {
        List<Integer> ids = new ArrayList<>();
        for (VodMovie movie : helper.scanMovies(AuthManager.getInstance(), ctx, kb).blockingFirst()) {
            ids.add(movie.getVodId());
        }
        return ids;
    }

    @Test
    public void scanMoviesGivesTheKindsFilteredPageWithCountsAndCachesIt() {
        KeyBuilder kb = moviesOfKind(2);
        List<VodMovie> movies = helper.scanMovies(AuthManager.getInstance(), ctx, kb).blockingFirst();
        assertEquals(2, movies.size());
        assertEquals(1001, movies.get(0).getVodId());
        assertEquals(1011, movies.get(1).getVodId());
        // 3 matching movies with 2 per page gives a pageCount of 2, which is 3/2 rounded up; 2
        // have been loaded after page 1.
        assertEquals(3, kb.count);
        assertEquals(2, kb.pageCount);
        assertEquals(2, kb.loadedCount);
        // The cached rows carry the key built from kb, and the database holds the 2 rows of this
        // page under it.
        String key = kb.buildQueryKey();
        assertEquals(key, movies.get(0).getQueryKey());
        assertEquals(2, VodTagDBMgr.Ins().queryMovies(key).size());
    }

    @Test
    public void pagesEndAtThePageCount() {
        KeyBuilder kb = moviesOfKind(2);
        // Page 2 holds only the third movie, 1005, which brings loadedCount to 3.
        kb.page = 2;
        assertEquals(List.of(1005), scan(kb));
        assertEquals(3, kb.loadedCount);
        // Page 3 is past the page count of 2, so it yields nothing and changes neither count.
        kb.page = 3;
        assertTrue(scan(kb).isEmpty());
        assertEquals(2, kb.pageCount);
        assertEquals(3, kb.loadedCount);
    }

    @Test
    public void detailGivesEpisodesWithTheirPlayUrls() {
        VodMovie movie = new VodMovie();
        movie.setVodId(2001);
        KeyBuilder kb = new KeyBuilder();
        // Both flags are set so that the detail includes episode URLs; the 12th episode is at
        // index 11.
        kb.detailEnabled = true;
        kb.urlsEnabled = true;
        VODDetail detail = helper.scanVODTagDetail(AuthManager.getInstance(), ctx, movie, kb).blockingFirst();
        assertEquals("江湖夜雨", detail.getTitle());
        assertEquals(12, detail.getPlayUrlNum());
        assertEquals("/media/2001/12.mp4", detail.getPlayUrls().get(11).getUrl());
    }

    @Test
    public void playUrlIsTheMoviesEpisodeWithItsSavedPosition() {
        VodMovie movie = new VodMovie();
        movie.setVodId(2001);
        // playPos 3 is used as a zero-based index: episode 3 is "/media/2001/4.mp4", and its saved
        // progress of 65000 comes from the database row inserted below.
        movie.setPlayPos(3);
        VODPlayUrl saved = new VODPlayUrl();
        saved.setVodId(2001);
        saved.setUrl("/media/2001/4.mp4");
        saved.setPlayProgress(65000);
        VodTagDBMgr.Ins().insertCachePlayUrl(saved);
        VODPlayUrl url = helper.scanPlayUrl(movie).blockingFirst();
        assertEquals(3, url.getUrlIndex());
        assertEquals("/media/2001/4.mp4", url.getUrl());
        assertEquals(65000, url.getPlayProgress());
    }

    @Test
    public void makeAbsUrlJoinsWithOneSlashAndKeepsAbsoluteUrls() {
        // A trailing and a leading slash join into one, a missing slash is added, and an absolute
        // second argument is returned unchanged.
        assertEquals("http://h:1/a.png", helper.makeAbsUrl("http://h:1/", "/a.png"));
        assertEquals("http://h:1/a.png", helper.makeAbsUrl("http://h:1", "a.png"));
        assertEquals("https://x/a.png", helper.makeAbsUrl("http://h:1", "https://x/a.png"));
    }
}
