/*
 * Each row holder wraps a HorizontalGridView. Binding gives it a fresh ItemBridgeAdapter over the
 * group's option adapter and selects the first option with status 0. Unbinding removes the adapter
 * so the grid no longer refers to the options.
 */
package presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;

import com.timi.tv.s703.R;
import com.vod.db.datas.VodKind;

/**
 * A filter group of the movies page: the item is an ArrayObjectAdapter of the group's options
 * (VodKind), shown side by side in contentView with the chosen option (status 0) selected.
 */
public final class LeanMenuItemPresenter extends Presenter {
    public final Context context;

    public LeanMenuItemPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.movies_page_lean_menu_row, parent, false);
        return new ItemHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ItemHolder holder = (ItemHolder) viewHolder;
        // The item must be an ArrayObjectAdapter of VodKind; any other item fails the casts.
        ArrayObjectAdapter options = (ArrayObjectAdapter) item;
        // With no presenter given, ItemBridgeAdapter takes each option's presenter from the option
        // adapter itself.
        holder.contentView.setAdapter(new ItemBridgeAdapter(options));
        for (int i = 0; i < options.size(); i++) {
            // Example: statuses 1, 0, 0 select position 1, since break keeps the first match; with
            // no status 0, the grid keeps its default selection.
            if (((VodKind) options.get(i)).getStatus() == 0) {
                holder.contentView.setSelectedPosition(i);
                break;
            }
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((ItemHolder) viewHolder).contentView.setAdapter(null);
    }

    public static final class ItemHolder extends ViewHolder {
        public final HorizontalGridView contentView;

        public ItemHolder(View view) {
            super(view);
            // The row layout's root must be the HorizontalGridView itself.
            contentView = (HorizontalGridView) view;
        }
    }
}
