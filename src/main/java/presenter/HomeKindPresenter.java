/*
 * Each holder wires its tab's click, long-click and key listeners to itself and reads its adapter
 * position from the parent RecyclerView at event time, so no position is stored at bind. Keys go
 * first to a KeyRouter made with this holder and 1; a key it consumes never reaches the adapter
 * listener. Binding sets the kind's UI name and unbinding clears it.
 */
package presenter;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.timi.tv.s703.R;
import com.vod.db.datas.VodKind;

import app.ui.KeyRouter;

/**
 * Presents a kind of the home page's kind menu as a tab with its UI name. OK, long OK and the
 * keys pressed on a tab go to the listener, with the tab's position in the menu; Down goes first
 * through KeyRouter, which leaves the menu for the rows.
 */
public final class HomeKindPresenter extends Presenter {
    public final OnAdapterItemListener listener;

    public HomeKindPresenter(OnAdapterItemListener listener) {
        this.listener = listener;
    }

    public static final class Holder extends Presenter.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {
        public final TextView nameView;
        public final OnAdapterItemListener listener;
        public final KeyRouter router;

        public Holder(View view, OnAdapterItemListener listener) {
            super(view);
            // The layout's root must be a TextView, or this cast fails.
            this.nameView = (TextView) view;
            this.listener = listener;
            // One router per holder; the 1 is passed as it stands.
            this.router = new KeyRouter(this, 1);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            view.setOnKeyListener(this);
        }

        /** The tab's position in the menu, -1 while it is not in one. */
        public int position() {
            // The cast assumes the tab sits directly in a RecyclerView; when detached, getParent
            // is null and NO_POSITION (-1) is returned.
            RecyclerView parent = (RecyclerView) view.getParent();
            return parent == null ? RecyclerView.NO_POSITION : parent.getChildAdapterPosition(view);
        }

        @Override
        public void onClick(View v) {
            // The listener can receive NO_POSITION if the tab was detached before the click
            // arrived.
            listener.onItemClick(v, position());
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemLongClick(v, position());
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (router.onKey(v, keyCode, event)) {
                return true;
            }
            // Only key-downs, auto-repeats included, reach the listener; returning false lets the
            // key go on to its normal handling, such as moving focus.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                listener.onItemKeyCode(v, keyCode, event, position());
            }
            return false;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_kind_item, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((Holder) viewHolder).nameView.setText(((VodKind) item).getUiName());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((Holder) viewHolder).nameView.setText(null);
    }
}
