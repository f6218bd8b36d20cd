/*
 * Broadcast receiver that reacts to the home-cache-updated action by refreshing whichever home
 * page it was built for. Each constructor sets exactly one host and leaves the other null. The
 * simple page only reloads its banner. The full page gets a flag that is true on the first run and
 * otherwise is the negation of CacheState.check(context).
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.linklib.utils.AppAdapter;

import cache.CacheState;

/**
 * CacheUpdateReceiver — 负责接收首页缓存已更新的通知。
 */
public final class CacheUpdateReceiver extends BroadcastReceiver {
    public final HomeFragment host;
    public final HomeSimpleFragment simpleHost;

    public CacheUpdateReceiver(HomeFragment host) {
        this.host = host;
        this.simpleHost = null;
    }

    public CacheUpdateReceiver(HomeSimpleFragment simpleHost) {
        this.host = null;
        this.simpleHost = simpleHost;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && "action.op.home.cache.updated".equals(intent.getAction())) {
            // The simple home page re-reads its banner from the updated cache.
            if (simpleHost != null) {
                simpleHost.loadBanner();
                return;
            }
            // isFirstRun reads as true when never saved, so the first matching broadcast passes
            // true and stores false, and every later one takes the CacheState branch.
            if (AppAdapter.getInstance().getB("isFirstRun", true)) {
                HomeFragment.onHomeCacheUpdated(host, true);
                AppAdapter.getInstance().saveB("isFirstRun", false);
            } else {
                HomeFragment.onHomeCacheUpdated(host, !CacheState.check(context));
            }
        }
    }
}
