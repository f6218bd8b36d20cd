/*
 * Key listener that routes a down press of key code 20 (KEYCODE_DPAD_DOWN) to one of two targets
 * chosen by action. Action 0 expects a SearchPageFragment; any other value expects a
 * HomeKindPresenter.Holder.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import java.util.Objects;

import com.linklib.listeners.OnAdapterItemListener;

import presenter.HomeKindPresenter;

public final class KeyRouter implements View.OnKeyListener {
    public final Object target;
    public final int action;

    public KeyRouter(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (this.action) {
            case 0: {
                SearchPageFragment f = (SearchPageFragment)this.target;
                Objects.requireNonNull(f);
                boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
                // Only a down event with results present moves focus into the grid and consumes
                // the key. Key-up events and an empty result list fall through with false.
                if (down && keyCode == 20 && f.resultAdapter.size() > 0) {
                    f.resultGrid.requestFocus();
                    return true;
                }
                return false;
            }
            default: {
                HomeKindPresenter.Holder f = (HomeKindPresenter.Holder)this.target;
                Objects.requireNonNull(f);
                int act = event.getAction();
                boolean down = act == KeyEvent.ACTION_DOWN;
                if (down && keyCode == 20) {
                    OnAdapterItemListener l = f.listener;
                    // With no listener on the holder the key is left unconsumed. Otherwise the
                    // listener is cast to HomeFragment.MenuListener and its fragment handles the
                    // row key.
                    if (null != l){
                        ((HomeFragment.MenuListener) l).fragment.onRowKeyDown();
                        return true;
                    }
                }
                return false;
            }
        }
    }
}
