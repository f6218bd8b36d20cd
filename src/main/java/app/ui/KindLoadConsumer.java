/*
 * Refills the owning MoviesFragment's second-kind row with the delivered kinds and re-binds the
 * list to that row.
 */
package app.ui;

import java.util.List;

import io.reactivex.functions.Consumer;
import tasks.SwitchRunnable;

/**
 * Shows the second-level kinds of the chosen first kind. When one of them is chosen, its selection
 * is restored once the list is laid out, which then loads its movies.
 */
public final class KindLoadConsumer implements Consumer {
    public final MoviesFragment owner;

    public KindLoadConsumer(MoviesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void accept(Object o) {
        List kinds = (List) o;
        owner.secondKindAdapter.clear();
        owner.secondKindAdapter.addAll(0, kinds);
        owner.secondList.setAdapter(owner.secondKindRow);
        // A negative index means no pending choice; posting the SwitchRunnable defers it until the
        // refilled list has been handled.
        if (owner.selectedSecondIndex.get() >= 0) {
            owner.secondList.post(new SwitchRunnable(this, 18));
        }
    }
}
