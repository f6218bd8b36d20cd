/*
 * Shows the name of a VodKind or a Chal as a tile's text. The inflated layout's root must be a
 * TextView, because both bind and unbind cast it.
 */
package presenter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.models.live.datas.Chal;
import com.timi.tv.s703.R;
import com.vod.db.datas.VodKind;

/**
 * Presents a child kind (its UI name) or a live channel (its name) as a small text tile of the
 * home page.
 */
public final class NameTilePresenter extends Presenter {
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_name_tile_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Anything that is not a VodKind is cast to Chal, so any other item type throws
        // ClassCastException.
        String name = item instanceof VodKind ? ((VodKind) item).getUiName() : ((Chal) item).getName();
        ((TextView) viewHolder.view).setText(name);
    }

    /**
     * Clearing the text leaves no stale name on a recycled tile.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((TextView) viewHolder.view).setText(null);
    }
}
