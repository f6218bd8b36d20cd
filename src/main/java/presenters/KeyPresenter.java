/*
 * Shows a CharSequence as a keyboard key and stores the same text as the view's tag, which
 * listeners read to learn what a key types. One shared handler of each kind serves all keys. Each
 * passes clicks, focus gains and key downs to every listener, with the position that
 * KindItemPresenter.positionOf gives. Unbinding removes the tag.
 */
package presenters;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.linklib.listeners.OnAdapterItemListener;
import com.timi.tv.s703.R;

import java.util.ArrayList;
import java.util.List;

import presenter.KindItemPresenter;

/**
 * A key of the search page's on-screen keyboard. The item is the key's text; the key view shows
 * it and carries it as its tag, which is what a click types. Clicks, focus and key downs go to the
 * listeners with the key's position.
 */
public class KeyPresenter extends Presenter {
    public final Context context;
    /**
     * Listeners are called in the order they were added, with no duplicate check.
     */
    public List<OnAdapterItemListener> listeners = new ArrayList<>();
    /**
     * These handlers are shared by every key view, so they carry no per-key state.
     */
    public ClickHandler clickHandler = new ClickHandler(this);
    public FocusHandler focusHandler = new FocusHandler(this);
    public KeyHandler keyHandler = new KeyHandler(this);

    public KeyPresenter(Context context) {
        this.context = context;
    }

    public void addListener(OnAdapterItemListener listener) {
        listeners.add(listener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View key = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_key_item, parent, false);
        key.setOnClickListener(clickHandler);
        key.setOnFocusChangeListener(focusHandler);
        key.setOnKeyListener(keyHandler);
        return new ViewHolder(key);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items must be CharSequence; any other type throws ClassCastException.
        CharSequence text = (CharSequence) item;
        ((TextView) viewHolder.view).setText(text);
        viewHolder.view.setTag(text);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Only the tag is cleared; the text stays until the next bind replaces it.
        viewHolder.view.setTag(null);
    }

    public static final class ClickHandler implements View.OnClickListener {
        public KeyPresenter owner;

        public ClickHandler(KeyPresenter owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            if (owner == null) {
                return;
            }
            // The position is passed on as returned, without a range check, so listeners must cope
            // with a key whose position is unknown.
            int position = KindItemPresenter.positionOf(v);
            for (OnAdapterItemListener listener : owner.listeners) {
                listener.onItemClick(v, position);
            }
        }
    }

    public static final class FocusHandler implements View.OnFocusChangeListener {
        public KeyPresenter owner;

        public FocusHandler(KeyPresenter owner) {
            this.owner = owner;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus is reported.
            if (owner == null || !hasFocus) {
                return;
            }
            int position = KindItemPresenter.positionOf(v);
            for (OnAdapterItemListener listener : owner.listeners) {
                listener.onItemSelected(v, position);
            }
        }
    }

    /**
     * Reports key downs; the key then moves the focus as usual.
     */
    public static final class KeyHandler implements View.OnKeyListener {
        public KeyPresenter owner;

        public KeyHandler(KeyPresenter owner) {
            this.owner = owner;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Key ups are ignored and never reported.
            if (owner == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            int position = KindItemPresenter.positionOf(v);
            for (OnAdapterItemListener listener : owner.listeners) {
                listener.onItemKeyCode(v, keyCode, event, position);
            }
            // Always false, so the key still moves the focus or clicks after the listeners run.
            return false;
        }
    }
}
