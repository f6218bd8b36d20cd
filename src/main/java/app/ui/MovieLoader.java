/*
 * Builds the grid's item list for one FavHistoryFragment tab from VodTagDBMgr: history movies for
 * tab 1, favourite movies for tab 2. Before the query it clears positionMap and records the tab on
 * the fragment. It also sets the presenter's playStringId to the tab's format string. After the
 * query it sets lastPageOffset, wraps the movies in an ArrayObjectAdapter backed by the fragment's
 * presenter, stores it in movieAdapter and emits it.
 */
package app.ui;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.timi.tv.s703.R;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodMovie;

import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class MovieLoader implements ObservableOnSubscribe<ArrayObjectAdapter>
{
    public final FavHistoryFragment owner;
    public final int tabType;

    public MovieLoader(FavHistoryFragment _owner, int _tabType) {
        owner = _owner;
        tabType = _tabType;
    }

    @Override
    public void subscribe(ObservableEmitter<ArrayObjectAdapter> emitter) {
        // When the grid already has children for the same tab, the loader completes without
        // emitting, so the shown list and positionMap are kept.
        if (owner.movieGrid.getChildCount() > 0 && owner.tabType == tabType) {
            emitter.onComplete();
            return;
        }
        owner.positionMap.clear();
        owner.tabType = tabType;
        List<VodMovie> movObjs = null;

        VodTagDBMgr tagMgr = VodTagDBMgr.Ins();
        // Any other tabType leaves movObjs null, which gives an empty adapter.
        switch (tabType)
        {
            case 1:
            {
                movObjs = tagMgr.queryHistoryMovies();
                if (owner.dataHelper != null) {
                    owner.dataHelper.playStringId = R.string.fav_history_page_history_play_pos_fmt;
                }
            } break;

            case 2:
            {
                movObjs = tagMgr.queryFavMovies();
                if (owner.dataHelper != null) {
                    owner.dataHelper.playStringId = R.string.fav_history_page_fav_play_pos_fmt;
                }
            } break;
        }
        // For example, 12 items give 12 / 5 * 5 = 10, the first index of the third row. 10 items
        // give 10 and then 5, because the last row is full. No items give 0.
        int itemsCount = movObjs == null ? 0 : movObjs.size();
        int lastPage = itemsCount > 0 ? (itemsCount / 5) : 0;
        lastPage = (lastPage * 5);
        /* 每行显示5个，取最后一行首项的位置 */
        if (itemsCount > 0 && 0 == (itemsCount % 5))
        {
            lastPage -= 5;
        }
        owner.lastPageOffset = lastPage;
        // If the emitter was disposed during the query, movieAdapter is left as it was, although
        // tabType, positionMap and lastPageOffset have already changed.
        if (!emitter.isDisposed()) {
            owner.movieAdapter = new ArrayObjectAdapter(owner.dataHelper);
            if (null != movObjs) {
                owner.movieAdapter.addAll(0, movObjs);
            }

            emitter.onNext(owner.movieAdapter);
            emitter.onComplete();
        }
    }
}
