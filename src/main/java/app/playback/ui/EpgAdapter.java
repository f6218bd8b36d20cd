/*
 * Feeds one channel's program guide to an Android list view, each row reading start-end and title.
 * A row shows as playing, with its own icon and a formatted prompt, only when the linked channel
 * adapter's current and selected channels match and the row equals playingProgram; any other row
 * gets the replay icon.
 */
package app.playback.ui;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.timi.tv.s703.R;
import com.utils.AppMain;

import app.playback.model.Program;

/**
 * @name EpgAdapter - 播单适配器
 * @package app.playback.ui
 * @class EpgAdapter
 * @dscription 播单适配器
 */
public final class EpgAdapter extends BaseAdapter {
    /** 布局加载器 */
    public LayoutInflater inflater;
    /** 播单集合 */
    public SparseArray<Program> programs;
    /** 播单数量 */
    public int count;
    /** 频道适配器 */
    public ChannelAdapter channelAdapter;
    /** 当前节目的索引 */
    public int currentPosition;
    /** 拼接文本字符串的对象 */
    public StringBuilder textBuilder;
    /** 当前播放的节目 */
    public Program playingProgram;
    /** 最后一次选中的播放记录 */
    public int lastPosition;

    /**
     * Inflates from the app-wide context, so the constructor needs no Context argument.
     */
    public EpgAdapter() {
        this.inflater = LayoutInflater.from(AppMain.ctx());
        this.textBuilder = new StringBuilder();
    }

    /**
     * @description. 获取下一个节目
     */
    public final Program getNextProgram() {
        // Clamps to the last program: with count 5 and currentPosition 4, index 5 becomes 4 and
        // the same program comes back.
        int nextPosition = this.currentPosition + 1;
        if (nextPosition >= this.count) {
            nextPosition = this.count - 1;
        }
        if (this.programs == null) {
            return null;
        }
        return this.programs.get(nextPosition);
    }

    public static final class EpgHolder {
        public ImageView imageView;
        public TextView titleView;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        EpgHolder viewHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.playback_epgitem, null);
            viewHolder = new EpgHolder();
            viewHolder.titleView = (TextView) view.findViewById(R.id.epgitem);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.epgImg);
            view.setTag(viewHolder);
        } else {
            viewHolder = (EpgHolder) view.getTag();
        }
        Program epgInfo = (Program) this.programs.get(i);
        // One builder is reused for every row, so it is cleared before each row's text is built.
        this.textBuilder.setLength(0);
        this.textBuilder.append(epgInfo.startTime).append("-").append(epgInfo.endTime).append(" ").append(epgInfo.title);
        boolean playing = true;
        // Any single failing check marks the row as not playing, including a null channel adapter
        // or no playing program.
        if (this.channelAdapter == null || this.channelAdapter.currentPosition != this.channelAdapter.selectedPosition || this.playingProgram == null || !this.playingProgram.equals(epgInfo)) {
            playing = false;
        }
        if (playing) {
            viewHolder.imageView.setImageResource(R.drawable.onplay);
            // The row's text is passed as the format argument of the string resource.
            viewHolder.titleView.setText(AppMain.res().getString(R.string.playback_click_again_fullscreen, new Object[]{this.textBuilder.toString()}));
        }
        if (!playing) {
            viewHolder.titleView.setText(this.textBuilder);
            viewHolder.imageView.setImageResource(R.drawable.huikan);
        }
        return view;
    }

    @Override
    public final int getCount() {
        return this.count;
    }

    @Override
    public final Object getItem(int i) {
        // Returns null rather than failing when nothing is set or the index is past the count.
        return (this.programs == null || i >= this.count) ? null : this.programs.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }
}
