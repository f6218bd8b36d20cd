/*
 * Shows any item as text in the menu item layout. Holder keeps a reference to the title view so
 * that binds need no lookup.
 */
package presenters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.timi.tv.s703.R;

/**
 * Presents one entry of a menu as its text: the settings page's entries and the live page's
 * channel groups.
 */
public class MenuItemPresenter extends Presenter {

    public static final class Holder extends Presenter.ViewHolder {
        public final TextView titleView;

        public Holder(View view) {
            super(view);
            titleView = view.findViewById(R.id.presenter_menu_item_title);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.presenter_menu_item, parent, false));
    }

    /**
     * Any object works: its toString is shown, and a null item shows as "null".
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((Holder) viewHolder).titleView.setText(String.valueOf(item));
    }

    /**
     * Clearing leaves no stale title on a recycled view.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((Holder) viewHolder).titleView.setText(null);
    }
}
