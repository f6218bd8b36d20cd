/*
 * Rx source that rebuilds the home page's row adapter for one kind with the same steps and row
 * order as HomeRowsLoader. It sets the host's serverKind, then gathers rows in order: header rows,
 * child kinds, up to 20 history entries, movie rows, new releases and latest updates, and more
 * movie rows. It copies them into a fresh HomeRowPresenter adapter and emits it once prepared,
 * unless the emitter was disposed.
 */
package app.ui;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import com.models.vod.datas.HomeListRow;
import com.timi.tv.s703.R;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodKind;
import com.vod.helpers.KindHelper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import presenter.HomeRowPresenter;

public final class HomeRowsReloader implements ObservableOnSubscribe<ArrayObjectAdapter> {
    public final HomeFragment host;
    public final VodKind kind;
    public final int[] ids;
    public final RowPresenter[] rowPresenters;
    public final Presenter[] rowLayouts;

    public HomeRowsReloader(HomeFragment host, VodKind kind, int[] ids, RowPresenter[] rowPresenters, Presenter[] rowLayouts) {
        this.host = host;
        this.kind = kind;
        this.ids = ids;
        this.rowPresenters = rowPresenters;
        this.rowLayouts = rowLayouts;
    }

    @Override
    public final void subscribe(ObservableEmitter<ArrayObjectAdapter> e) {
        HomeFragment host = this.host;
        // serverKind is set before rows are built and is null unless KindHelper reports this kind
        // as coming from the server.
        host.serverKind = KindHelper.Ins().kindFromSer(this.kind) ? this.kind : null;
        ArrayObjectAdapter mAdapter = new ArrayObjectAdapter(new HomeRowPresenter(0));
        // Collecting into a list before filling the adapter lets disposal cut the copy short
        // without emitting.
        ArrayList<HomeListRow> rows = new ArrayList<>();
        host = this.host;
        HomeFragment.addHeaderRows(host, this.kind, this.ids, this.rowPresenters, this.rowLayouts, rows);
        host = this.host;
        host.addRow(KindHelper.Ins().getCKinds(this.kind.getName()), host.kindPresenter, host.kindLayout, null, rows);
        host = this.host;
        // The history row is limited to 20 entries for this kind's name and titled from a string
        // resource; the child kind row above has a null title.
        host.addRow(VodTagDBMgr.Ins().queryHistoryMoviesReMarks(this.kind.getName(), 20), host.moviePresenter, host.movieLayout, host.getString(R.string.topic_ui_history_record), rows);
        host = this.host;
        HomeFragment.addMovieRows(host, this.kind, host.moviePresenter, host.movieLayout, rows);
        host = this.host;
        List newReleases = HomeFragment.getNewReleases(host, this.kind);
        // Index 0 of both arrays is new releases and index 1 is latest updates, so lists and
        // titles must stay in the same order.
        HomeFragment.addTopicRows(host, new List[]{newReleases, HomeFragment.getLatestUpdates(host, this.kind)}, host.moviePresenter, host.movieLayout,
                new String[]{this.host.getString(R.string.home_topic_ui_new_releases), this.host.getString(R.string.home_topic_ui_latest_updates)}, rows);
        host = this.host;
        HomeFragment.addMoreMovieRows(host, this.kind, host.moviePresenter, host.movieLayout, rows);
        int i = 0;
        // Each row is added only while the emitter is live; after disposal the adapter is neither
        // prepared nor emitted.
        for (int count = rows.size(); i < count; i = i + 1) {
            if (e.isDisposed()) {
                break;
            }
            mAdapter.add((HomeListRow) rows.get(i));
        }
        if (!e.isDisposed()) {
            HomeFragment.prepareRowsAdapter(this.host, mAdapter);
            e.onNext(mAdapter);
            e.onComplete();
        }
    }
}
