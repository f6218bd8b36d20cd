/*
 * Consumer that fills the movies page's first-level kind list from emitted kinds, then reselects
 * the stored first-level index.
 */
package app.ui;

import java.util.List;

import io.reactivex.functions.Consumer;

public final class KindListConsumer implements Consumer {
    public final MoviesFragment host;

    public KindListConsumer(MoviesFragment host) {
        this.host = host;
    }

    @Override
    public final void accept(Object o) {
        List pKinds = (List) o;
        // Clearing first replaces the list instead of appending, and the row is set on firstList
        // only after it is filled.
        host.firstKindAdapter.clear();
        host.firstKindAdapter.addAll(0, pKinds);
        host.firstList.setAdapter(host.firstKindRow);
        // 通知当前选中的一级分类
        if (null != host.firstKindListener) {
            // selectedFirstIndex can be -1 when the current kind was not found; the listener
            // receives it unchanged.
            host.firstKindListener.onItemSelected(null, host.selectedFirstIndex.get());
        }
    }
}
