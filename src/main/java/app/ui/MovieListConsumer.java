/*
 * Installs a freshly built adapter on MoviesFragment's leanMenu and sets its height from
 * requestCounter. It then either posts a SwitchRunnable when pendingIndex is set or runs a pending
 * refresh.
 */
package app.ui;

import android.view.ViewGroup;

import io.reactivex.functions.Consumer;
import tasks.SwitchRunnable;

public final class MovieListConsumer
        implements Consumer
{
    public final MoviesFragment owner;
    public MovieListConsumer(MoviesFragment _owner)
    {
        owner = _owner;
    }

    @Override
    public void accept(Object obj)
    {
        // obj must be an ItemBridgeAdapter.
        owner.leanMenu.setAdapter((androidx.leanback.widget.ItemBridgeAdapter)obj);
        ViewGroup.LayoutParams params = owner.leanMenu.getLayoutParams();
        params.height = owner.requestCounter.get();
        owner.leanMenu.setLayoutParams(params);
        // A pendingIndex of 0 or above takes precedence, and pendingRefresh then stays set. The
        // flag is cleared before loadVideos(true), so each pending request refreshes once.
        if (owner.pendingIndex >= 0)
        {
            owner.leanMenu.post(new SwitchRunnable(this, 19));
        }
        else if (owner.pendingRefresh)
        {
            owner.pendingRefresh = false;
            owner.loadVideos(true);
        }
    }
}
