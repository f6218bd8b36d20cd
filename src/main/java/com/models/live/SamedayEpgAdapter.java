/*
 * Binds today's programme guide to list rows, drawing each row from the programme's times, its
 * title and the current clock minute. Binding and refreshItem take the same path, so redrawing a
 * tagged holder updates the on-air mark and the progress bar without rebinding. The static helpers
 * put "HH:mm" strings (minutes) and the clock (minuteOfDay) on one minute-of-day scale. progressOf
 * combines them into a 0-99 progress or -1, and nowIndex scans a guide with it. PlaybackPage
 * reuses minutes and minuteOfDay to refuse programmes that have not aired yet.
 */
package com.models.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.models.live.datas.SamedayEpgBean;
import com.timi.tv.s703.R;

import java.util.Calendar;
import java.util.List;

/**
 * The live page's programme guide of today: one row per programme ("start-end" and title). The
 * programme on air is marked (activated) and shows how far it has run. Each row's view carries
 * its holder as tag, so a row on screen can be drawn again (refreshItem).
 */
public class SamedayEpgAdapter extends BaseQuickAdapter<SamedayEpgBean, BaseViewHolder> {

    public SamedayEpgAdapter() {
        super(R.layout.live_epg_item);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        // Storing the holder as the view's tag lets code that holds only the row's View reach its
        // holder and call refreshItem on it.
        holder.itemView.setTag(holder);
        return holder;
    }

    @Override
    protected void convert(BaseViewHolder holder, SamedayEpgBean item) {
        // Binding and later refreshes share one path, so a freshly bound row and a redrawn one
        // look the same.
        refreshItem(item, holder);
    }

    /**
     * The programme at position, or null past the end.
     */
    public SamedayEpgBean getItemAt(int position) {
        return getItemOrNull(position);
    }

    /**
     * Draws holder's row for item as of now.
     */
    public void refreshItem(SamedayEpgBean item, BaseViewHolder holder) {
        holder.setText(R.id.live_epg_time, item.getStartTime() + "-" + item.getEndTime())
                .setText(R.id.live_epg_title, item.getTitle());
        // Progress is measured against the device clock at draw time, so a row stays as drawn
        // until it is bound or refreshed again.
        int progress = progressOf(item, minuteOfDay(Calendar.getInstance()));
        // Any non-negative progress marks the row as on air, including 0 in the programme's first
        // minute.
        holder.itemView.setActivated(progress >= 0);
        ProgressBar bar = holder.getView(R.id.live_epg_progress);
        bar.setVisibility(progress >= 0 ? View.VISIBLE : View.GONE);
        // Clamped so the bar never gets -1; in that case the bar is gone anyway.
        bar.setProgress(Math.max(progress, 0));
    }

    /**
     * Gives the minute of the day in 0..1439; for example 14:05 gives 14*60+5 = 845, the same
     * scale that minutes() uses for guide times.
     */
    public static int minuteOfDay(Calendar now) {
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    /**
     * "HH:mm" as minutes of the day ("24:00" is 1440), or -1 when it is no time.
     */
    public static int minutes(String time) {
        if (time == null) {
            return -1;
        }
        // Exactly one colon is required: "8:30" gives 510, while "8" or "08:30:00" give -1.
        // Neither part is range-checked, so "24:00" yields 1440 and "25:70" yields 1570.
        String[] parts = time.trim().split(":");
        if (parts.length != 2) {
            return -1;
        }
        try {
            return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * How far (0-99 %) item has run at minute now of the day, or -1 when it is not on air. An
     * end at or before the start is the end of the day.
     */
    public static int progressOf(SamedayEpgBean item, int now) {
        int start = minutes(item.getStartTime());
        int end = minutes(item.getEndTime());
        // An unreadable start means the programme is never on air. An unreadable end (-1) falls
        // into the end <= start case below and runs to the end of the day.
        if (start < 0) {
            return -1;
        }
        // Example: 23:30-00:30 has end 30 <= start 1410, so it runs to 1440, and at 23:45 it
        // reports (1425-1410)*100/30 = 50.
        if (end <= start) {
            end = 24 * 60;
        }
        if (now < start || now >= end) {
            return -1;
        }
        // Integer division rounds down, and because now < end the result stays below 100; for
        // example 20:00-21:00 at 20:59 gives 59*100/60 = 98.
        return (now - start) * 100 / (end - start);
    }

    /**
     * The index of the programme on air at minute now, or -1.
     */
    public static int nowIndex(List<SamedayEpgBean> guide, int now) {
        // A null guide gives -1, and if entries overlap the first one on air wins.
        for (int i = 0; guide != null && i < guide.size(); i++) {
            if (progressOf(guide.get(i), now) >= 0) {
                return i;
            }
        }
        return -1;
    }
}
