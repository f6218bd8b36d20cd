/*
 * Binds the channel rows of the live page's list: each Chal shows its name, and the row is
 * activated when the channel equals playing. Holder looks up the title view once at creation, so
 * binds do not search the layout again.
 */
package presenters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.models.live.datas.Chal;
import com.timi.tv.s703.R;

/**
 * Presents one row of the live page's channel list: the channel's name, marked (activated) while
 * it is the playing channel.
 */
public class RowItemPresenter extends Presenter {
    /** The channel on the player; its row is marked. */
    public Chal playing;

    /**
     * Holds the title view that was found once when the view was created.
     */
    public static final class Holder extends Presenter.ViewHolder {
        public final TextView titleView;

        public Holder(View view) {
            super(view);
            titleView = view.findViewById(R.id.presenter_row_item_title);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.presenter_row_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Chal channel = (Chal) item;
        Holder holder = (Holder) viewHolder;
        holder.titleView.setText(channel.getName());
        // With playing null, equals is false for every row, so no row is marked; after playing
        // changes, rows already bound keep their old state until they are bound again.
        holder.view.setActivated(channel.equals(playing));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((Holder) viewHolder).titleView.setText(null);
    }
}
