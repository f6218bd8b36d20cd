/*
 * Builds and shows the movies page's results title. subscribe makes the text from the current
 * second-level kind's UI name when one is selected. Otherwise it joins with '·' the UI names of
 * filter groups whose selected position is not 0. accept puts the built text on resultsView.
 */
package app.ui;

import com.timi.tv.s703.R;
import com.vod.db.datas.VodKind;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

public final class KindTitleLoader implements Consumer, ObservableOnSubscribe {
    public final MoviesFragment host;

    public KindTitleLoader(MoviesFragment host) {
        this.host = host;
    }

    @Override
    public void subscribe(ObservableEmitter e) {
        StringBuilder builder = new StringBuilder();
        if (host.selectedSecondIndex.get() == -1) {
            MoviesFragment host = this.host;

            // A group is skipped when its selected position is 0, e.g. positions 0, 2, 1 for
            // groups A, B, C give "B·C·" before trimming.
            for (int i = 0, j = host.selectedPositions.size(); i < j; i++) {
                if (host.selectedPositions.get(i) != 0) {
                    VodKind kind = (VodKind) host.selectedKinds.get(i);
                    builder.append(((VodKind) host.selectedKinds.get(i)).getUiName())
                            .append('·');
                }
            }
        } else {
            builder.append(host.currentSecondKind.getUiName());
        }
        int len = builder.length();
        if (len > 0) {
            // Only the trailing separator is removed, so "B·C·" becomes "B·C".
            if (builder.charAt(len - 1) == '·') {
                builder.deleteCharAt(len - 1);
            }
        } else {
            // 如果一个筛选器都没选，默认显示"全部"
            builder.append(host.getContext().getString(R.string.kind_key_all));
        }
        e.onNext(builder);
        e.onComplete();
    }

    @Override
    public void accept(Object o) {
        StringBuilder title = (StringBuilder) o;
        this.host.resultsView.setText(title);
    }

}
