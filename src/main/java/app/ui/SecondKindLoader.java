/*
 * Runs on the subscribing thread and writes the fragment's selection state (selectedKinds,
 * selectedPositions, pendingIndex, requestCounter) and the lean menu adapter before it emits, so
 * the consumer finds them ready. Group order is the catalogue's, with one group moved to the end.
 */
package app.ui;

import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;

import com.timi.tv.s703.R;
import com.vod.db.datas.VodKind;
import com.vod.helpers.KindHelper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Builds the filter groups (the lean menu) of the current first kind, as the catalogue gives them
 * (each headed by its "all" option), except that the group filtering on the field of the child
 * kinds goes last. Every group starts on its first option (selectedKinds / selectedPositions),
 * the menu's height is left in requestCounter and pendingIndex names the child kind the page was
 * opened with (-1: none). Emits the lean menu's bridge adapter.
 */
public final class SecondKindLoader implements ObservableOnSubscribe<ItemBridgeAdapter> {
    public final MoviesFragment fragment;

    public SecondKindLoader(MoviesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void subscribe(ObservableEmitter<ItemBridgeAdapter> emitter) {
        MoviesFragment f = fragment;
        String firstName = f.currentFirstKind.getName();
        List<VodKind> childKinds = KindHelper.Ins().getCKinds(firstName);
        // With no child kinds childField is null, so equals never matches and no group moves.
        String childField = childKinds.isEmpty() ? null : childKinds.get(0).getJsonFieldName();
        List<List<VodKind>> groups = new ArrayList<>();
        List<VodKind> childGroup = null;
        for (List<VodKind> group : KindHelper.Ins().getGroups(firstName)) {
            if (group.isEmpty()) {
                continue;
            }
            // A group is recognised by the field of its last option, and only the first such group
            // moves; a later match stays in place.
            if (childGroup == null && group.get(group.size() - 1).getJsonFieldName().equals(childField)) {
                childGroup = group;
            } else {
                groups.add(group);
            }
        }
        if (childGroup != null) {
            groups.add(childGroup);
        }
        SparseArray<VodKind> kinds = new SparseArray<>();
        SparseIntArray positions = new SparseIntArray();
        List<ArrayObjectAdapter> rows = new ArrayList<>();
        for (int g = 0; g < groups.size(); g++) {
            ArrayObjectAdapter options = new ArrayObjectAdapter(f.leanMenuPresenter);
            for (VodKind option : groups.get(g)) {
                // The first option, the group's all choice, gets status 0, and every other option
                // gets 2.
                option.setStatus(options.size() == 0 ? 0 : 2);
                options.add(option);
            }
            rows.add(options);
            // Each group starts on its option at position 0, the same kind that got status 0.
            kinds.put(g, groups.get(g).get(0));
            positions.put(g, 0);
        }
        f.selectedKinds = kinds;
        f.selectedPositions = positions;
        // indexOf gives -1 when the current second kind is not among the child kinds.
        f.pendingIndex = childKinds.indexOf(f.currentSecondKind);
        int rowHeight = f.getResources().getDimensionPixelSize(R.dimen.movies_page_lean_menu_row_height);
        int spacing = f.getResources().getDimensionPixelSize(R.dimen.movies_page_lean_menu_vertical_spacing);
        // Rows plus the gaps between them: with 3 rows, a row height of 40 and spacing of 10, the
        // menu is 3*40 + 2*10 = 140 px; no rows give 0 rather than minus one spacing.
        f.requestCounter.set(rows.isEmpty() ? 0 : rows.size() * rowHeight + (rows.size() - 1) * spacing);
        f.leanMenuAdapter.clear();
        f.leanMenuAdapter.addAll(0, rows);
        if (!emitter.isDisposed()) {
            emitter.onNext(f.leanMenuRow);
            emitter.onComplete();
        }
    }
}
