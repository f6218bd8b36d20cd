/*
 * Writes a movie into the watch-history store when subscribed and emits the stored entry. The
 * entry comes from Cloner.copy and is keyed by the history key from KeyBuilder. It is stamped with
 * the current time, and an existing entry for the same key and id lends it its remarks before the
 * insert. When save is false, the movie's history is deleted by id instead.
 */
package app.vod.tag;

import android.content.Context;

import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodMovie;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import app.util.Cloner;
import app.vod.key.KeyBuilder;

public final class HistoryMovieSubscriber implements ObservableOnSubscribe<VodMovie>
{
	public final boolean save;
	
	public final VodMovie movie;
	
	public final Context context;
	
	@Override
	public final void subscribe(ObservableEmitter<VodMovie> emitter)
	{
		final VodTagDBMgr ins = VodTagDBMgr.Ins();
		VodMovie result = null;
		
		if (save)
		{
			int vodId = this.movie.getVodId();
			KeyBuilder keyBuilder = new KeyBuilder();
			String his = keyBuilder.buildHistoryKey(context);
			
			result = (VodMovie) Cloner.copy(this.movie);
			result.setInsertTs(System.currentTimeMillis());
			result.setQueryKey(his);
			
			// Keep the remarks of an existing history entry for the same movie.
			VodMovie history = ins.queryHistoryMovie(his, vodId);
			if (history != null)
				result.setReMarks(history.getReMarks());
			ins.insertHistoryMovie(result);
		}
		else
		{
			ins.deleteHistorySubs(this.movie.getVodId());
		}
		
		if (!emitter.isDisposed())
		{
			// Emits the original movie for a deletion and the stored copy for a save.
			emitter.onNext(!save ? this.movie : result);
			emitter.onComplete();
		}
	}
	
	public HistoryMovieSubscriber(VodMovie movie, Context context)
	{
		this.save = true;
		this.movie = movie;
		this.context = context;
	}
}
