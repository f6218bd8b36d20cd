/*
 * Binds one option row: onBindViewHolder sets the label, the font and the selected state from a
 * DetailsRvItem, and onUnbindViewHolder clears the selected state. Views are inflated here and get
 * their events from the shared GridItemPresenter base through attachEvents. showSelection moves a
 * VerticalGridView to a row and focuses it.
 */
package presenters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.VerticalGridView;

import com.datas.DetailsRvItem;
import com.timi.tv.s703.R;

/**
 * One list of the player's options (DetailsRvItem items): the entry with status 0 is the one
 * chosen and shows as selected.
 */
public final class OptionPresenter extends GridItemPresenter {
    /**
     * Kept by the presenter; binding reads the context from the parent view instead.
     */
    public final Context context;

    public OptionPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.details_option_item, parent, false);
        attachEvents(view);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ItemHolder holder = (ItemHolder) viewHolder;
        DetailsRvItem option = (DetailsRvItem) item;
        holder.text.setText(option.getKey());
        // A recycled view keeps the last font it was given, so a missing font is reset to
        // Typeface.DEFAULT rather than left as it was.
        holder.text.setTypeface(option.getFont() != null ? option.getFont() : Typeface.DEFAULT);
        // Any status other than 0 binds as not selected, so this one line also clears the state of
        // a recycled view.
        holder.view.setSelected(option.getStatus() == 0);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Unbinding also clears the selected state, so a view waiting in the pool never shows as
        // chosen.
        viewHolder.view.setSelected(false);
    }

    /**
     * Shows the entry at position selected in grid and gives the grid focus.
     */
    public void showSelection(VerticalGridView grid, int position) {
        // A negative position is ignored, so callers can pass the result of a failed lookup such
        // as -1.
        if (grid == null || position < 0) {
            return;
        }
        grid.setSelectedPosition(position);
        grid.requestFocus();
    }
}
