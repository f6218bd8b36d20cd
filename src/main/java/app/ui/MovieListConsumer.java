package app.ui;

import android.view.ViewGroup;

import tasks.SwitchRunnable;

public final class MovieListConsumer
        implements s6.c_2
{
    public final MoviesFragment owner;
    public MovieListConsumer(MoviesFragment _owner)
    {
        owner = _owner;
    }

    @Override
    public void accept(Object obj)
    {
        // obj must be an r_2 adapter.
        owner.leanMenu.setAdapter((androidx.leanback.widget.r_2)obj);
        ViewGroup.LayoutParams params = owner.leanMenu.getLayoutParams();
        // The height is taken from requestCounter's current value.
        params.height = owner.requestCounter.get();
        owner.leanMenu.setLayoutParams(params);
        // A pending index takes priority and is applied after layout. Otherwise a pending refresh
        // is used up once and reloads.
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
