/*
 * Reads the details page's result bundle for the shown tab only and turns it into one GridUpdate,
 * so it follows the same grid rules as the long-press removal.
 */
package app.ui;

import android.os.Bundle;

import com.vod.db.datas.VodMovie;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Applies what the details page reports back (KEY_CALLBACK_FAV_HISTORY) to the tab that was
 * shown: a movie written to the history (KEY_HISTORY_ADD_DEL true, KEY_HISTORY_MOVIE) moves to the
 * front of the history tab; a favourite added (KEY_FAV_ADD_DEL true, KEY_FAV_MOVIE) moves to the
 * front of the favourites tab, one removed (false) leaves it. The grid changes on the main thread.
 * Emits nothing.
 */
public final class ResultMovieLoader implements ObservableOnSubscribe<Object> {
    public final FavHistoryFragment owner;
    public final int tabType;
    public final Bundle result;

    public ResultMovieLoader(FavHistoryFragment owner, int tabType, Bundle result) {
        this.owner = owner;
        this.tabType = tabType;
        this.result = result;
    }

    @Override
    public void subscribe(ObservableEmitter<Object> emitter) {
        VodMovie movie = null;
        boolean add = false;
        // The movie is read only when this tab's ADD_DEL key is present, so keys of the other tab,
        // or a movie without that flag, change nothing.
        if (tabType == 1 && result.containsKey("KEY_HISTORY_ADD_DEL")) {
            movie = result.getParcelable("KEY_HISTORY_MOVIE");
            add = result.getBoolean("KEY_HISTORY_ADD_DEL");
        } else if (tabType == 2 && result.containsKey("KEY_FAV_ADD_DEL")) {
            movie = result.getParcelable("KEY_FAV_MOVIE");
            add = result.getBoolean("KEY_FAV_ADD_DEL");
        }
        // With no movie, or a disposed subscriber, nothing is scheduled; onComplete is called
        // either way.
        if (movie != null && !emitter.isDisposed()) {
            o6.b_2.a().scheduleDirect(new LongPressMovieLoader.GridUpdate(owner, tabType, movie, add));
        }
        emitter.onComplete();
    }
}
