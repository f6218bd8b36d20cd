/*
 * Exercises VodTagDBMgr on the Robolectric application's database. It covers favourites and
 * history looked up by query key and vod id, saved episode positions in the play-URL cache, and
 * cached movie lists stored per key. setUp opens the manager through init, and tearDown closes it.
 */
package com.vod.db.cls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vod.db.datas.VODPlayUrl;
import com.vod.db.datas.VodMovie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import cache.CacheState;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VodTagDBMgrTest {
    private VodTagDBMgr db;

    @Before
    public void setUp() {
        db = VodTagDBMgr.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Builds a movie titled "m" plus its id; ts is the insert time, which orders the history
     * newest first.
     */
    private static VodMovie movie(int id, String key, long ts) {
        VodMovie m = new VodMovie();
        m.setVodId(id);
        m.setTitle("m" + id);
        m.setQueryKey(key);
        m.setInsertTs(ts);
        return m;
    }

    @Test
    public void favouriteIsFoundUnderItsKeyUntilRemoved() {
        db.insertFavMovie(movie(7, "fav", 1));
        assertEquals("m7", db.queryFavMovie("fav", 7).getTitle());
        // A lookup needs both the key and the id, so the same id under "other" returns null.
        assertNull(db.queryFavMovie("other", 7));
        assertEquals(1, db.queryFavMovies().size());
        db.deleteFavMovie(7);
        assertNull(db.queryFavMovie("fav", 7));
        assertTrue(db.queryFavMovies().isEmpty());
    }

    @Test
    public void historyKeepsOneEntryPerMovieWithPositionNewestFirst() {
        VodMovie a = movie(1, "his", 100);
        // Position 2 and progress 5000 are stored with the first insert of movie 1.
        a.setPlayPos(2);
        a.setPlayProgress(5000);
        db.insertHistoryMovie(a);
        db.insertHistoryMovie(movie(2, "his", 200));
        // Movie 1 is inserted again with ts 300. It must update its single row, so the list holds
        // 2 entries with movie 1 (300) before movie 2 (200). Its position becomes 3, and the
        // progress of 5000 is still there.
        a.setInsertTs(300);
        a.setPlayPos(3);
        // The remark added here is what queryHistoryMoviesReMarks matches, with 20 as its second
        // argument.
        a.addReMark("电影");
        db.insertHistoryMovie(a);

        List<VodMovie> list = db.queryHistoryMovies();
        assertEquals(2, list.size());
        assertEquals(1, list.get(0).getVodId());
        assertEquals(3, db.queryHistoryMovie("his", 1).getPlayPos());
        assertEquals(5000, db.queryHistoryMovie("his", 1).getPlayProgress());
        assertEquals(1, db.queryHistoryMoviesReMarks("电影", 20).size());
        assertTrue(db.queryHistoryMoviesReMarks("电视剧", 20).isEmpty());
    }

    @Test
    public void episodePositionIsReplacedDeletedAndGoesWithTheHistory() {
        VODPlayUrl url = new VODPlayUrl();
        url.setVodId(1);
        url.setUrl("v/1.m3u8");
        url.setPlayProgress(1000);
        db.insertCachePlayUrl(url);
        url.setPlayProgress(2000);
        url.setPlayTotalProgress(9000);
        // A second insert for the same vod id and URL replaces the first, so the progress read
        // back is 2000, not 1000.
        db.insertCachePlayUrl(url);
        assertEquals(2000, db.queryCachePlayUrl(1, "v/1.m3u8").getPlayProgress());
        assertNull(db.queryCachePlayUrl(1, "v/2.m3u8"));

        db.deleteCachePlayUrl(1, "v/1.m3u8");
        assertNull(db.queryCachePlayUrl(1, "v/1.m3u8"));

        db.insertCachePlayUrl(url);
        db.insertHistoryMovie(movie(1, "his", 1));
        // deleteHistorySubs(1) must remove both the history entry and the saved episode position
        // of vod 1.
        db.deleteHistorySubs(1);
        assertNull(db.queryCachePlayUrl(1, "v/1.m3u8"));
        assertNull(db.queryHistoryMovie("his", 1));
    }

    @Test
    public void cachedListIsReadByKeyInOrderAndReplaced() {
        // CacheState.check reads false before any list is cached and true after insertMovies.
        assertFalse(CacheState.check(RuntimeEnvironment.getApplication()));
        // The movies carry empty keys; insertMovies stamps each one with the list's key, and the
        // order 3, 1, 2 is kept as given.
        db.insertMovies("k1", Arrays.asList(movie(3, "", 0), movie(1, "", 0), movie(2, "", 0)));
        db.insertMovies("k2", Arrays.asList(movie(9, "", 0)));
        List<VodMovie> k1 = db.queryMovies("k1");
        assertEquals(Arrays.asList(3, 1, 2), Arrays.asList(k1.get(0).getVodId(), k1.get(1).getVodId(), k1.get(2).getVodId()));
        assertEquals("k1", k1.get(0).getQueryKey());
        // With arguments 1 and 2, the three-argument query returns two of the three rows under k1.
        assertEquals(2, db.queryMovies("k1", 1, 2).size());
        assertTrue(CacheState.check(RuntimeEnvironment.getApplication()));

        // A new list under k1 replaces all of k1's rows and leaves k2's single row alone.
        db.insertMovies("k1", Arrays.asList(movie(5, "", 0)));
        assertEquals(1, db.queryMovies("k1").size());
        assertEquals(1, db.queryMovies("k2").size());
    }
}
