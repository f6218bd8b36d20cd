/*
 * Binds the page labels (plain Strings) of a horizontal row and shows the indicator only on the
 * page whose adapter position equals selectedPosition from GridItemPresenter. The position is read
 * from the view after it is attached, through a posted Runnable. selectPosition moves the row to a
 * page and gives it focus.
 */
package presenters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;

import com.timi.tv.s703.R;

/**
 * The row of episode pages ("1-20", "21-40", ...). The page at selectedPosition, the one holding
 * the episode that plays, shows its indicator.
 */
public final class PagePresenter extends GridItemPresenter {
    public final Context context;

    public PagePresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.details_page_item, parent, false);
        attachEvents(view);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        final ItemHolder holder = (ItemHolder) viewHolder;
        holder.text.setText((String) item);
        // The indicator is hidden at once so a recycled view never shows an old page's mark while
        // the posted check is waiting.
        holder.indicator.setVisibility(View.GONE);
        // the position is known once the view sits in the grid
        holder.view.post(new Runnable() {
            @Override
            public void run() {
                // positionOf may give a negative value when the view is not in a grid, and that
                // case keeps the indicator hidden.
                int position = positionOf(holder.view);
                // Example: with selectedPosition 2, only the view whose position is 2 shows the
                // indicator and every other page stays GONE.
                holder.indicator.setVisibility(position >= 0 && position == selectedPosition ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Unbinding clears the label so a pooled view shows no stale page text.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((ItemHolder) viewHolder).text.setText(null);
    }

    /**
     * Selects the page at position and gives the row focus.
     */
    public void selectPosition(HorizontalGridView grid, int position) {
        // A null grid or a negative position does nothing, so neither selection nor focus moves.
        if (grid == null || position < 0) {
            return;
        }
        grid.setSelectedPosition(position);
        grid.requestFocus();
    }
}
