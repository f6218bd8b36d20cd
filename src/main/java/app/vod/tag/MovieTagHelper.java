/*
 * Singleton subclass of VodTagHelper for movie tags. getInstance creates the single instance
 * lazily with double-checked locking on the volatile field. createHistoryObservable wraps a
 * HistoryMovieSubscriber so the history write runs only when subscribed. scanMovies moves the
 * inherited scan onto the IO scheduler.
 */
package app.vod.tag;

import android.content.Context;

import com.vod.db.datas.VODDetail;
import com.vod.db.datas.VodMovie;
import com.vod.utils.VodTagHelper;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import app.vod.key.KeyBuilder;
import auth.AuthManager;

public final class MovieTagHelper extends VodTagHelper
{
	public static volatile MovieTagHelper instance;
	
	public static MovieTagHelper getInstance()
	{
		if (instance == null)
		{
			synchronized (MovieTagHelper.class)
			{
				// The second check inside the lock stops two racing threads from each creating an
				// instance.
				if (instance == null)
					instance = new MovieTagHelper();
			}
		}
		return instance;
	}
	
	public final Observable createHistoryObservable(Context context, VodMovie movie)
	{
		HistoryMovieSubscriber subscriber = new HistoryMovieSubscriber(movie, context);
		// No scheduler is set here, so the database write runs on whichever thread subscribes
		// unless the caller adds one.
		return Observable.create(subscriber);
	}
	
	@Override
	public final void release()
	{
	}
	
	@Override
	public final Observable<VODDetail> scanVODTagDetail(AuthManager request, Context context, VodMovie movie, KeyBuilder keyBuilder)
	{
		return super.scanVODTagDetail(request, context, movie, keyBuilder);
	}
	
	@Override
	public final Observable<List<VodMovie>> scanMovies(AuthManager request, Context context, KeyBuilder keyBuilder)
	{
		// subscribeOn makes the upstream scan run on an IO thread rather than the caller's.
		return super.scanMovies(request, context, keyBuilder).subscribeOn(Schedulers.io());
	}
}
