/*
 * Click handler for a delete choice in a channel dialog. It removes the channel by name from the
 * stored favourite or history list, and as an object from the matching in-memory group in
 * ChannelCache. It then refreshes the owner's channel list and dismisses the dialog. The
 * isFavorite flag picks which of the two store pairs is touched.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.linklib.utils.AppAdapter;
import com.models.live.datas.Chal;
import com.timi.tv.s703.R;
import com.utils.AppMain;

import java.util.ArrayList;
import java.util.Objects;

import live.ChannelCache;

/**
 * Removes a channel from the favourite or history list, then refreshes the list and closes the dialog.
 */
public final class FavoriteRemoveListener implements View.OnClickListener {
    public final HomeFragment owner;
    public final boolean isFavorite;
    public final Chal channel;
    public final Dialog dialog;

    public FavoriteRemoveListener(HomeFragment owner, boolean isFavorite, Chal channel, Dialog dialog) {
        this.owner = owner;
        this.isFavorite = isFavorite;
        this.channel = channel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        HomeFragment f = this.owner;
        boolean fav = this.isFavorite;
        Chal tv = this.channel;
        Dialog dlg = this.dialog;
        Objects.requireNonNull(f);
        // True uses the FAV-LIST key and the sc_tv group; false uses the HIS-LIST key and the
        // hist_tv group.
        if (fav) {
            if (tv != null) {
                // The stored list holds channel names. A missing entry starts as an empty list, so
                // the save below always writes back a list, even when none was stored before.
                ArrayList<String> favs = (ArrayList) AppAdapter.getInstance().getObj("FAV-LIST");
                if (favs == null) favs = new ArrayList<>();
                // List.remove drops only the first equal name and leaves the list unchanged when
                // the name is absent.
                favs.remove(tv.getName());
                AppAdapter.getInstance().saveObj("FAV-LIST", favs);

                // The in-memory group is keyed by the text of a string resource, and the channel
                // is removed by Chal equality rather than by name.
                ArrayList<Chal> cached = ChannelCache.groups.get(AppMain.ctx().getString(R.string.sc_tv));
                if (cached == null) cached = new ArrayList<>();
                cached.remove(tv);
                // Putting the list back also registers an empty group when none existed.
                ChannelCache.groups.put(AppMain.ctx().getString(R.string.sc_tv), cached);
            }
        } else {
            if (tv != null) {
                ArrayList<String> hist = (ArrayList) AppAdapter.getInstance().getObj("HIS-LIST");
                if (hist == null) hist = new ArrayList<>();
                hist.remove(tv.getName());
                AppAdapter.getInstance().saveObj("HIS-LIST", hist);

                ArrayList<Chal> cached = ChannelCache.groups.get(AppMain.ctx().getString(R.string.hist_tv));
                if (cached == null) cached = new ArrayList<>();
                cached.remove(tv);
                ChannelCache.groups.put(AppMain.ctx().getString(R.string.hist_tv), cached);
            }
        }
        // Runs even when channel is null, so the list is refreshed and the dialog closed in every
        // case.
        f.refreshChannelList();
        dlg.dismiss();
    }
}
