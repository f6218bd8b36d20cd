/*
 * Builds each home row as a title over a HorizontalGridView, whose ItemBridgeAdapter
 * (ItemListener) is made once per row holder. On bind, the row's items go into a new
 * ArrayObjectAdapter that uses the row's item presenter. ItemListener sizes each item for
 * fixed-column rows and wires its click, long click and focus. These events find their item holder
 * through a view tag and go to the row holder's listeners: the clicked and selected listeners that
 * RowPresenter keeps, plus the holder's own longClickListener. Unbinding detaches the item
 * adapter.
 */
package presenters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.BaseOnItemViewSelectedListener;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.RowPresenter;

import com.models.vod.datas.HomeListRow;
import com.timi.tv.s703.R;

/**
 * Presents one home row (a HomeListRow): its title, when it has one, over a horizontal list of its
 * items, each shown by the row's item presenter ("layout"). A row with a column count shares the
 * list's width out evenly among that many items. Items zoom on focus by focusZoomFactor
 * (FocusHighlight.ZOOM_FACTOR_*). Clicks, long clicks and focus go to the listeners the page puts
 * on the row's holder.
 */
public final class MovieRowPresenter extends RowPresenter {
    public final int focusZoomFactor;

    public MovieRowPresenter(int focusZoomFactor) {
        this.focusZoomFactor = focusZoomFactor;
        // The row draws its own title, so it needs neither the leanback header nor its container.
        setHeaderPresenter(null);
        // With the select effect off, RowPresenter applies no selection-level effect to the row.
        setSelectEffectEnabled(false);
    }

    public static final class Holder extends RowPresenter.ViewHolder {
        public final TextView titleView;
        public final HorizontalGridView gridView;
        /**
         * Made once with the holder and reused; only its item adapter changes on each bind.
         */
        public final ItemBridgeAdapter bridgeAdapter;
        /** Receives long clicks on the row's items, as onItemClicked(item holder, item, row holder, row). */
        public BaseOnItemViewClickedListener longClickListener;

        public Holder(View view) {
            super(view);
            titleView = view.findViewById(R.id.home_row_title);
            gridView = view.findViewById(R.id.home_row_grid);
            bridgeAdapter = new ItemListener(this);
        }
    }

    /** The row's item adapter: it hands clicks, long clicks and focus of an item to the row's listeners. */
    public static final class ItemListener extends ItemBridgeAdapter
            implements View.OnClickListener, View.OnLongClickListener, View.OnFocusChangeListener {
        public final Holder row;

        public ItemListener(Holder row) {
            this.row = row;
        }

        @Override
        protected void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
            View view = viewHolder.itemView;
            // The tag lets the shared listener methods find the item and its presenter holder from
            // the view alone.
            view.setTag(R.id.home_row_item_holder, viewHolder);
            // The adapter itself is the listener for all its item views; which item fired is read
            // from the tag.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            view.setOnFocusChangeListener(this);
        }

        @Override
        protected void onBind(ItemBridgeAdapter.ViewHolder viewHolder) {
            // Read through the row holder, so the sizing uses the row that is bound now.
            HomeListRow homeRow = (HomeListRow) row.getRowObject();
            // Before the list is laid out its width is 0, and items then keep the width their
            // layout gives them.
            int width = row.gridView.getWidth() - row.gridView.getPaddingLeft() - row.gridView.getPaddingRight();
            // A fixed-column row with 4 columns on a 1000 px list and 20 px spacing gives 235 px items.
            if (homeRow != null && homeRow.columns > 0 && width > 0) {
                ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
                // Integer division drops any remainder, so a few pixels may go unused at the end
                // of the row.
                params.width = (width - row.gridView.getHorizontalSpacing() * (homeRow.columns - 1)) / homeRow.columns;
                viewHolder.itemView.setLayoutParams(params);
            }
        }

        @Override
        public void onClick(View v) {
            ItemBridgeAdapter.ViewHolder viewHolder = (ItemBridgeAdapter.ViewHolder) v.getTag(R.id.home_row_item_holder);
            BaseOnItemViewClickedListener listener = row.getOnItemViewClickedListener();
            if (listener != null) {
                // Passes the item's presenter holder, the item, this row holder and the row, the
                // same arguments RowPresenter passes to its clicked listener.
                listener.onItemClicked(viewHolder.getViewHolder(), viewHolder.getItem(), row, row.getRowObject());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            ItemBridgeAdapter.ViewHolder viewHolder = (ItemBridgeAdapter.ViewHolder) v.getTag(R.id.home_row_item_holder);
            // With no long-click listener, the press is left unconsumed.
            if (row.longClickListener == null) {
                return false;
            }
            row.longClickListener.onItemClicked(viewHolder.getViewHolder(), viewHolder.getItem(), row, row.getRowObject());
            return true;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ItemBridgeAdapter.ViewHolder viewHolder = (ItemBridgeAdapter.ViewHolder) v.getTag(R.id.home_row_item_holder);
            BaseOnItemViewSelectedListener listener = row.getOnItemViewSelectedListener();
            // Only gaining focus reports a selection.
            if (hasFocus && listener != null) {
                listener.onItemSelected(viewHolder.getViewHolder(), viewHolder.getItem(), row, row.getRowObject());
            }
        }
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_row_item, parent, false));
        // Items zoom on focus by focusZoomFactor, without the dimmer; this is set before the
        // adapter is attached to the grid.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(holder.bridgeAdapter, focusZoomFactor, false);
        holder.gridView.setAdapter(holder.bridgeAdapter);
        return holder;
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder viewHolder, Object item) {
        // super runs first so that the row holder holds this row before the items bind and
        // ItemListener.onBind reads getRowObject.
        super.onBindRowViewHolder(viewHolder, item);
        Holder holder = (Holder) viewHolder;
        HomeListRow row = (HomeListRow) item;
        holder.titleView.setText(row.title);
        // A null title hides the title view so it takes no space.
        holder.titleView.setVisibility(row.title == null ? View.GONE : View.VISIBLE);
        // row.layout is the presenter for every item in the row; a new adapter is made on each
        // bind, and the row's items are copied into it.
        ArrayObjectAdapter items = new ArrayObjectAdapter(row.layout);
        items.addAll(0, row.items);
        holder.bridgeAdapter.setAdapter(items);
        // Every bound row starts at its first item, not where a recycled holder left off.
        holder.gridView.setSelectedPosition(0);
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder viewHolder) {
        ((Holder) viewHolder).bridgeAdapter.setAdapter(null);
        super.onUnbindRowViewHolder(viewHolder);
    }
}
