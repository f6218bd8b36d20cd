/*
 * Creates one ItemHandler per item view, which forwards clicks, focus gains and key-downs to every
 * registered OnAdapterItemListener in the order they were added, each with the position read from
 * the parent RecyclerView at event time. Binding sets the text, stores the VodKind under
 * R.id.vh_data and applies showStatus. Subclasses pick the layout and may supply their own holder
 * through createHolder.
 */
package presenter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.timi.tv.s703.R;
import com.vod.db.datas.VodKind;

import java.util.ArrayList;

/**
 * Shows a VodKind as a line of text: its UI name, marked while the kind's status is 0 (chosen).
 * The item view carries its kind under the tag R.id.vh_data. Focus, clicks and key-downs go to
 * the listeners with the item's position in its list; a listener sets keyHandled to consume the
 * key.
 */
public class KindItemPresenter extends Presenter {
    public final Context context;
    public final int layoutId;
    public final ArrayList<OnAdapterItemListener> listeners = new ArrayList<>();
    /**
     * Reset to false by ItemHandler before each key-down; a listener sets it true to consume the
     * key. It is one field shared by all items and has meaning only during that dispatch.
     */
    public boolean keyHandled;

    public KindItemPresenter(Context context) {
        this(context, R.layout.movies_page_kind_item);
    }

    public KindItemPresenter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * A listener added after views exist is still called, since ItemHandler reads the list on
     * every event.
     */
    public final void addListener(OnAdapterItemListener listener) {
        listeners.add(listener);
    }

    /**
     * The position of an item view in the list that holds it; -1 when it is in none.
     */
    public static int positionOf(View view) {
        ViewParent parent = view.getParent();
        // A view that is detached or not directly inside a RecyclerView gives -1, the same value
        // as RecyclerView.NO_POSITION.
        return parent instanceof RecyclerView ? ((RecyclerView) parent).getChildAdapterPosition(view) : -1;
    }

    /**
     * Status 0 marks the view as chosen (activated); any other status shows it plain.
     */
    public void showStatus(View view, int status) {
        // Example: status 0 sets activated to true; 1 or -1 sets it to false.
        view.setActivated(status == 0);
    }

    /**
     * Subclass hook, called once per created view after its listeners are set.
     */
    public ViewHolder createHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The layout root must be a TextView, as onBindViewHolder casts it.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        ItemHandler handler = new ItemHandler(this);
        view.setOnClickListener(handler);
        view.setOnFocusChangeListener(handler);
        view.setOnKeyListener(handler);
        return createHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        VodKind kind = (VodKind) item;
        ((TextView) viewHolder.view).setText(kind.getUiName());
        viewHolder.view.setTag(R.id.vh_data, kind);
        showStatus(viewHolder.view, kind.getStatus());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Dropping the tag keeps a recycled view from carrying a stale kind; the text and
        // activated state stay until the next bind.
        viewHolder.view.setTag(R.id.vh_data, null);
    }

    /**
     * Hands the item view's events to the presenter's listeners.
     */
    public static final class ItemHandler implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
        public final KindItemPresenter owner;

        public ItemHandler(KindItemPresenter owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            int position = positionOf(v);
            // Every listener is called; none can stop the others.
            for (OnAdapterItemListener l : owner.listeners) {
                l.onItemClick(v, position);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only a focus gain counts as selection.
            if (!hasFocus) {
                return;
            }
            int position = positionOf(v);
            for (OnAdapterItemListener l : owner.listeners) {
                l.onItemSelected(v, position);
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Key-ups are neither dispatched nor consumed.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            owner.keyHandled = false;
            int position = positionOf(v);
            for (OnAdapterItemListener l : owner.listeners) {
                l.onItemKeyCode(v, keyCode, event, position);
            }
            // The value left by the last listener counts: if the first sets it true and a later
            // one sets it false, the key is not consumed.
            return owner.keyHandled;
        }
    }
}
