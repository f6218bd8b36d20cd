/*
 * Asks VodTagDBMgr.init(context) whether cached movie lists exist; the class has no state and
 * cannot be instantiated.
 */
package cache;

import android.content.Context;

import com.vod.db.cls.VodTagDBMgr;

/**
 * The state of the home page's cache.
 */
public final class CacheState {
    private CacheState() {
    }

    /** True when the local store holds cached movie lists for the home page to show. */
    public static boolean check(Context context) {
        return VodTagDBMgr.init(context).hasCachedMovies();
    }
}
