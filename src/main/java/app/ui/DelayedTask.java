/*
 * Runs one UI step for a MovieDetailsFragment when posted to a view, chosen by the action code: 0
 * moves focus to a view parked in the option layout's tag, 1 posts a new task with action 2 to the
 * paging grid after 100 ms, and any other code refreshes the selection indicators of the grid's
 * attached items. All state is read from the fragment's fields when the task runs, not when it is
 * built.
 */
package app.ui;

import android.view.View;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import presenters.GridItemPresenter;

public final class DelayedTask implements Runnable {
    public final int action;
    public final MovieDetailsFragment owner;

    public DelayedTask(MovieDetailsFragment holder, int action) {
        this.action = action;
        this.owner = holder;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                MovieDetailsFragment host = owner;
                // The tag holds a pending focus target; clearing it after the request means focus
                // moves once and a later run finds nothing to do.
                View pendingFocus = (View) host.optionLayout.getTag();
                if (null != pendingFocus) {
                    pendingFocus.requestFocus();
                    host.optionLayout.setTag(null);
                }
                return;
            }
            case 1: {
                MovieDetailsFragment host = owner;
                // Defers the indicator refresh so it runs 100 ms later from the grid's queue.
                host.pagingGrid.postDelayed(new DelayedTask(host, 2), 100L);
                return;
            }
            default: {
                MovieDetailsFragment host = owner;
                GridItemPresenter presenter = host.pagingList;
                HorizontalGridView gridView = host.pagingGrid;
                // Fails with NullPointerException when the fragment has no paging presenter.
                Objects.requireNonNull(presenter);
                // Show the indicator only on the item at the presenter's selected position.
                if (gridView != null && gridView.getAdapter() instanceof ItemBridgeAdapter) {
                    // Only children currently attached to the grid are updated, so items bound
                    // after this pass are not touched here.
                    for (int i = 0; i < gridView.getChildCount(); i++) {
                        RecyclerView.ViewHolder childViewHolder = gridView.getChildViewHolder(gridView.getChildAt(i));
                        if (childViewHolder instanceof ItemBridgeAdapter.ViewHolder) {
                            Presenter.ViewHolder holder =
                                    ((ItemBridgeAdapter.ViewHolder) childViewHolder).getViewHolder();
                            if (holder instanceof GridItemPresenter.ItemHolder) {
                                GridItemPresenter.ItemHolder itemHolder = (GridItemPresenter.ItemHolder) holder;
                                try {
                                    // Example: with selectedPosition 3, the child at adapter
                                    // position 3 turns VISIBLE and every other attached child
                                    // turns GONE.
                                    boolean selected = ((RecyclerView) itemHolder.view.getParent())
                                            .getChildAdapterPosition(itemHolder.view) == presenter.selectedPosition;
                                    View indicator = itemHolder.indicator;
                                    if (indicator != null) {
                                        indicator.setVisibility(selected ? View.VISIBLE : View.GONE);
                                    }
                                } catch (Exception e) {
                                    // Any failure, such as a parent that is not a RecyclerView,
                                    // hides the indicator instead of leaving a stale one shown.
                                    View indicator = itemHolder.indicator;
                                    if (indicator != null) {
                                        indicator.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
