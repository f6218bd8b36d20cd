/*
 * Lists category names from the app-wide AppMain.kindKeys list, one text row per entry. Count,
 * items and row text all read that shared list on each call, so it must be set before the list
 * view asks for rows.
 */
package app.playback.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.timi.tv.s703.R;
import com.utils.AppMain;

public final class KindAdapter extends BaseAdapter {
    public final class KindHolder {
        public FrameLayout itemLayout;
        public TextView nameView;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        KindHolder kindHolder;
        if (view == null) {
            kindHolder = new KindHolder();
            // Views are inflated and looked up only for new rows; recycled ones reuse the holder
            // stored in their tag.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.playback_kind_item, viewGroup, false);
            kindHolder.nameView = (TextView) view.findViewById(R.id.kind_name);
            kindHolder.itemLayout = (FrameLayout) view.findViewById(R.id.kind_item);
            view.setTag(kindHolder);
        } else {
            kindHolder = (KindHolder) view.getTag();
        }
        kindHolder.nameView.setText(AppMain.kindKeys.get(i).name);
        kindHolder.nameView.getText().toString();
        return view;
    }

    @Override
    public final int getCount() {
        return AppMain.kindKeys.size();
    }

    @Override
    public final Object getItem(int i) {
        // Returns the entry itself; the id is just the position.
        return AppMain.kindKeys.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }
}
