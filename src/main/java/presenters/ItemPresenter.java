/*
 * Shows a DetailsRvItem's key as a line of text. The view is activated only when the item's status
 * is 0, so the layout can mark the chosen option.
 */
package presenters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.datas.DetailsRvItem;
import com.timi.tv.s703.R;

/**
 * Presents one choice of an option list (DetailsRvItem): its text, marked (activated) while it is
 * the chosen one (status 0).
 */
public class ItemPresenter extends Presenter {

    public static final class Holder extends Presenter.ViewHolder {
        public final TextView titleView;

        public Holder(View view) {
            super(view);
            titleView = view.findViewById(R.id.presenter_option_item_title);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.presenter_option_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        DetailsRvItem option = (DetailsRvItem) item;
        Holder holder = (Holder) viewHolder;
        holder.titleView.setText(option.getKey());
        // Any status other than 0, such as 1, leaves the view not activated; the mark only changes
        // when the item is bound again.
        holder.view.setActivated(option.getStatus() == 0);
    }

    /**
     * Clears the text so a recycled view holds no stale option; activation is reset by the next
     * bind.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((Holder) viewHolder).titleView.setText(null);
    }
}
