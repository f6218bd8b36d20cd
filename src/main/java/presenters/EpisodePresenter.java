/*
 * Shows each VODPlayUrl in a details page episode grid as its number counted from one, and marks
 * the playing episode as selected. Clicks, key downs and focus reach listeners through
 * GridItemPresenter.attachEvents. selectPosition lets the page move both the selection and the
 * focus into the grid.
 */
package presenters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.VerticalGridView;

import com.timi.tv.s703.R;
import com.vod.db.datas.VODPlayUrl;

/**
 * The grid of one page of episodes (VODPlayUrl items), numbered from 1. The episode whose index is
 * selectedIndex, the one that plays, is shown selected. layoutReady, zoomIndex and useDimmer are
 * for the page that sets the grid up once.
 */
public final class EpisodePresenter extends GridItemPresenter {
    public final Context context;
    public boolean layoutReady;
    public int zoomIndex = FocusHighlight.ZOOM_FACTOR_SMALL;
    public boolean useDimmer;
    /**
     * This is compared with each episode's urlIndex, not its grid position; with -1, no episode
     * whose index is 0 or more shows as selected.
     */
    public int selectedIndex = -1;

    public EpisodePresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.details_episode_item, parent, false);
        attachEvents(view);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ItemHolder holder = (ItemHolder) viewHolder;
        VODPlayUrl playUrl = (VODPlayUrl) item;
        // urlIndex 0 shows as 1, and urlIndex 11 shows as 12.
        holder.text.setText(String.valueOf(playUrl.getUrlIndex() + 1));
        // Selection follows urlIndex, so the playing episode stays marked on whichever page shows
        // it. Items already shown keep their old state until they are bound again.
        holder.view.setSelected(playUrl.getUrlIndex() == selectedIndex);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Cleared so that a recycled view does not show as selected before its next bind.
        viewHolder.view.setSelected(false);
    }

    /**
     * Selects the episode at position of the page shown and gives the grid focus.
     */
    public void selectPosition(VerticalGridView grid, int position) {
        // A null grid or a negative position does nothing.
        if (grid == null || position < 0) {
            return;
        }
        grid.setSelectedPosition(position);
        // The position is set before focus is requested, so the focus lands on that episode.
        grid.requestFocus();
    }
}
