/*
 * Gives subclasses attachEvents, which they call on each item view they create. It makes the view
 * focusable and hangs four anonymous listeners on it. Each listener works out the view's grid
 * position with positionOf and passes the event to a copy of the listener list, so listeners may
 * be added, or release called, during a callback. After release, views that were already wired
 * keep their listeners but report to nobody.
 */
package presenters;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.timi.tv.s703.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the details page's presenters: their item views report clicks, long clicks, key downs
 * and focus to the added listeners, with the item's position in its grid. selectedPosition is the
 * position whose indicator shows, for items that have one.
 */
public abstract class GridItemPresenter extends Presenter {
    /**
     * Nothing in this class reads the value; -1 marks no position.
     */
    public int selectedPosition = -1;
    private final List<OnAdapterItemListener> listeners = new ArrayList<>();

    public void addListener(OnAdapterItemListener listener) {
        // Null and already-added listeners are ignored, so each listener is called once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Drops the listeners; item views still shown report to nobody.
     */
    public void release() {
        listeners.clear();
    }

    /**
     * The position of an item view in its grid, or -1 while it is not in one.
     */
    public static int positionOf(View view) {
        // getChildAdapterPosition can itself return RecyclerView.NO_POSITION, which is -1, so
        // callers only need to test for negative values.
        if (view.getParent() instanceof RecyclerView) {
            return ((RecyclerView) view.getParent()).getChildAdapterPosition(view);
        }
        return -1;
    }

    /**
     * Makes view focusable and wires its events to the listeners.
     */
    protected final void attachEvents(View view) {
        view.setFocusable(true);
        // Focusable in touch mode as well, so the item can hold focus whatever the input mode.
        view.setFocusableInTouchMode(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = positionOf(v);
                if (position >= 0) {
                    // Walking a copy lets a listener add listeners or call release without
                    // disturbing this loop.
                    for (OnAdapterItemListener listener : new ArrayList<>(listeners)) {
                        listener.onItemClick(v, position);
                    }
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = positionOf(v);
                // With no listeners, or an unknown position, the long press is left unconsumed.
                if (position < 0 || listeners.isEmpty()) {
                    return false;
                }
                for (OnAdapterItemListener listener : new ArrayList<>(listeners)) {
                    listener.onItemLongClick(v, position);
                }
                return true;
            }
        });
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int position = positionOf(v);
                if (event.getAction() == KeyEvent.ACTION_DOWN && position >= 0) {
                    for (OnAdapterItemListener listener : new ArrayList<>(listeners)) {
                        listener.onItemKeyCode(v, keyCode, event, position);
                    }
                }
                // Never consumes the key, so the grid still moves the focus after the listeners
                // have been told.
                return false;
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int position = positionOf(v);
                // Only gaining focus is reported.
                if (hasFocus && position >= 0) {
                    for (OnAdapterItemListener listener : new ArrayList<>(listeners)) {
                        listener.onItemSelected(v, position);
                    }
                }
            }
        });
    }

    /**
     * An item view with its text and, where the layout has one, the indicator under it.
     */
    public static class ItemHolder extends Presenter.ViewHolder {
        public final TextView text;
        public final View indicator;

        public ItemHolder(View view) {
            super(view);
            this.text = view.findViewById(R.id.details_item_text);
            this.indicator = view.findViewById(R.id.details_item_indicator);
        }
    }
}
