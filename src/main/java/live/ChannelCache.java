/*
 * Gives the live code its own name for KindCache.entries: groups is the same map object, not a
 * copy, so a write through either name is seen through both.
 */
package live;

import androidx.collection.ArrayMap;

import com.models.live.datas.Chal;

import java.util.ArrayList;

import cache.KindCache;

/**
 * The live channel groups by group name: the same map as cache.KindCache.entries, which the live
 * page fills when it loads its channels and the home page's live kind shows.
 */
public final class ChannelCache {
    public static final ArrayMap<String, ArrayList<Chal>> groups = KindCache.entries;

    private ChannelCache() {
    }
}
