/*
 * Holds one process-wide, mutable map from group name to channel list; the class cannot be
 * instantiated and does nothing else.
 */
package cache;

import androidx.collection.ArrayMap;

import com.models.live.datas.Chal;

import java.util.ArrayList;

/**
 * The live channel groups shown by the home page's live kind, by group name (filled by the live
 * page when it loads its channels).
 */
public final class KindCache {
    public static final ArrayMap<String, ArrayList<Chal>> entries = new ArrayMap<>();

    private KindCache() {
    }
}
