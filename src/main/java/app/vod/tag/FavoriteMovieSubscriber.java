/*
 * Adds a movie to the favorites store or removes it when subscribed, then emits one movie and
 * completes. Adding stores the value from Cloner.copy, stamped with the current time and a query
 * key built from the context. Removing deletes by the movie's id.
 */
package app.vod.tag;

import android.content.Context;

import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodMovie;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import app.util.Cloner;
import app.vod.key.KeyBuilder;

public final class FavoriteMovieSubscriber implements ObservableOnSubscribe<VodMovie>
{
	public final boolean add;
	
	public final VodMovie movie;
	
	public final Context context;
	
	@Override
	public final void subscribe(ObservableEmitter<VodMovie> emitter)
	{
		final VodTagDBMgr ins = VodTagDBMgr.Ins();
		VodMovie result = null;
		
		if (add)
		{
			result = (VodMovie) Cloner.copy(this.movie);
			// The stamp and key are set on the value from Cloner.copy, not on this.movie.
			result.setInsertTs(System.currentTimeMillis());
			KeyBuilder keyBuilder = new KeyBuilder();
			
			result.setQueryKey(keyBuilder.buildKey(this.context));
			
			ins.insertFavMovie(result);
		}
		else
		{
			ins.deleteFavMovie(this.movie.getVodId());
		}
		
		// The database change has already happened even if the subscriber has disposed.
		if (!emitter.isDisposed())
		{
			// A removal reports the original movie, an insert the stored copy.
			if (!add)
			{
				result = this.movie;
			}
			
			emitter.onNext(result);
			emitter.onComplete();
		}
	}
	
	public FavoriteMovieSubscriber(boolean add, VodMovie movie, Context context)
	{
		this.add = add;
		this.movie = movie;
		this.context = context;
	}
}
