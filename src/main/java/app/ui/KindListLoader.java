/*
 * Rx source for the movies page's first-level kinds that records which of them matches the page's
 * current kind. If firstList already has child views it completes without emitting. Otherwise it
 * sets selectedFirstIndex by indexOf and resets selectedSecondIndex to -1. The matched kind gets
 * status 0 before the list is emitted.
 */
package app.ui;

import com.vod.db.datas.VodKind;
import com.vod.helpers.KindHelper;

import java.util.List;
import java.util.Objects;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class KindListLoader implements ObservableOnSubscribe<List<VodKind>> {
    public final MoviesFragment host;

    public KindListLoader(MoviesFragment host) {
        this.host = host;
    }

    @Override
    public final void subscribe(final ObservableEmitter<List<VodKind>> e) {
        if (host.firstList.getChildCount() > 0) {
            e.onComplete();
            return;
        }
        final List<VodKind> pKinds = KindHelper.Ins().getPKinds();
        // indexOf uses equals, so with no equal element the index is -1 and no kind's status
        // changes.
        host.selectedFirstIndex.set(pKinds.indexOf(host.currentFirstKind));
        host.selectedSecondIndex.set(-1);
        if (host.selectedFirstIndex.get() >= 0) {
            pKinds.get(host.selectedFirstIndex.get()).setStatus(0);
        }
        Objects.toString(host.selectedFirstIndex);
        if (!e.isDisposed()) {
            e.onNext(pKinds);
            e.onComplete();
        }
    }
}
