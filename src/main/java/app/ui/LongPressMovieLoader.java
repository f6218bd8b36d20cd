/*
 * Deletes by vod id in the store chosen by tabType, then schedules a GridUpdate on the scheduler
 * that o6.b_2.a() returns. The nested GridUpdate is shared with ResultMovieLoader, which also uses
 * its add mode.
 */
package app.ui;

import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodMovie;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Removes a long-pressed movie: from the store of its tab (tab 1 the history with its episode
 * positions, tab 2 the favourites) on the thread it is subscribed on, then from the grid on the
 * main thread. Emits nothing.
 */
public final class LongPressMovieLoader implements ObservableOnSubscribe<Object> {
    public final FavHistoryFragment owner;
    public final int tabType;
    public final int index;
    public final VodMovie movie;

    public LongPressMovieLoader(FavHistoryFragment owner, int tabType, int index, VodMovie movie) {
        this.owner = owner;
        this.tabType = tabType;
        this.index = index;
        this.movie = movie;
    }

    @Override
    public void subscribe(ObservableEmitter<Object> emitter) {
        if (tabType == 1) {
            VodTagDBMgr.Ins().deleteHistorySubs(movie.getVodId());
        } else if (tabType == 2) {
            VodTagDBMgr.Ins().deleteFavMovie(movie.getVodId());
        } else {
            // Any other tab has no store, so the observable just completes and the grid is left
            // alone.
            emitter.onComplete();
            return;
        }
        // A disposed subscriber skips the grid change and onComplete, though the store deletion
        // above has already happened.
        if (!emitter.isDisposed()) {
            o6.b_2.a().scheduleDirect(new GridUpdate(owner, tabType, movie, false));
            emitter.onComplete();
        }
    }

    /**
     * Applies one change of a tab's list to the grid, when the grid still shows that tab: adds the
     * movie in front (replacing the card with its vod id), or removes its card; then the index of
     * the last row's first card is counted again.
     */
    public static final class GridUpdate implements Runnable {
        public final FavHistoryFragment owner;
        public final int tabType;
        public final VodMovie movie;
        public final boolean add;

        public GridUpdate(FavHistoryFragment owner, int tabType, VodMovie movie, boolean add) {
            this.owner = owner;
            this.tabType = tabType;
            this.movie = movie;
            this.add = add;
        }

        @Override
        public void run() {
            // The grid may be gone, or showing the other tab, by the time this runs; editing it
            // then would change the wrong list.
            if (owner.movieAdapter == null || owner.tabType != tabType) {
                return;
            }
            // Walking backwards keeps the indices still to visit valid after a removal; every card
            // with the vod id goes, so duplicates are cleared too.
            for (int i = owner.movieAdapter.size() - 1; i >= 0; i--) {
                if (((VodMovie) owner.movieAdapter.get(i)).getVodId() == movie.getVodId()) {
                    owner.movieAdapter.removeItems(i, 1);
                }
            }
            if (add) {
                owner.movieAdapter.add(0, movie);
            }
            int count = owner.movieAdapter.size();
            // Rounds the count down to a multiple of 5, and a full last row steps back one row: 12
            // cards give 10, 10 give 5, none give 0.
            int lastPage = count > 0 ? (count / 5) * 5 : 0;
            if (count > 0 && count % 5 == 0) {
                lastPage -= 5;
            }
            owner.lastPageOffset = lastPage;
        }
    }
}
