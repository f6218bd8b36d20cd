/*
 * Maps a VodMovie into the details fragment's favResult bundle, flagging a history add or delete
 * and storing the movie under its key.
 */
package app.ui;

import com.vod.db.datas.VodMovie;

import io.reactivex.functions.Function;

public final class HistoryBundleMapper implements Function {
    public final MovieDetailsFragment.HistoryAction action;

    @Override
    public final Object apply(Object obj) {
        VodMovie movie = (VodMovie) obj;
        this.action.fragment.favResult.putBoolean("KEY_HISTORY_ADD_DEL", true);
        this.action.fragment.favResult.putParcelable("KEY_HISTORY_MOVIE", movie);
        // The same bundle object is changed and returned on every call, so each call overwrites
        // the previous movie.
        return this.action.fragment.favResult;
    }

    public HistoryBundleMapper(MovieDetailsFragment.HistoryAction historyAction) {
        this.action = historyAction;
    }
}
