/*
 * Last step of a tab load: the loaded adapter replaces the grid adapter's contents.
 */
package app.ui;

import androidx.leanback.widget.ArrayObjectAdapter;

import io.reactivex.functions.Consumer;

/**
 * Puts the list MovieLoader built for a tab on the favourites / history grid, showing its first
 * card.
 */
public final class MovieResultConsumer implements Consumer<ArrayObjectAdapter> {
    public final FavHistoryFragment owner;

    public MovieResultConsumer(FavHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void accept(ArrayObjectAdapter adapter) {
        // Either field may be null by the time the result arrives; the result is then dropped.
        if (owner.gridAdapter == null || owner.movieGrid == null) {
            return;
        }
        owner.gridAdapter.setAdapter(adapter);
        // An empty list gets no selection, as position 0 would not exist.
        if (adapter.size() > 0) {
            owner.movieGrid.setSelectedPosition(0);
        }
    }
}
