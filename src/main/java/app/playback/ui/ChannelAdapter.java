/*
 * Feeds channels held in a SparseArray to an Android list view, one row per channel showing its
 * order, name and logo. Rows reuse their views through a holder kept in the view's tag, and logos
 * load through Glide.
 */
package app.playback.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.linklib.utils.HostUtil;
import com.timi.tv.s703.R;

import app.playback.model.Channel;

/**
 * @name ChannelAdapter - 频道适配器
 * @package app.playback.ui
 * @class ChannelAdapter
 * @dscription 频道适配器
 */
public final class ChannelAdapter extends BaseAdapter {
    /** 上下文对象 */
    public Context context;
    /** 频道容器 */
    public SparseArray<Channel> items;
    /** 频道数量 */
    public int itemCount;

    /**
     * @description 实例化一个频道适配器
     * @param context Context 上下文对象
     */
    public ChannelAdapter(Context context) {
        this.context = context;
    }

    /** 选中的频道索引 */
    public int selectedPosition;
    /** 当前播放的频道索引 */
    public int currentPosition;
    /** 选中的频道 */
    public Channel selectedItem;
    /** 当前播放的频道 */
    public Channel currentItem;

    /**
     * @description. 设置选中的频道索引
     * @param selectedPosition int 选中的频道索引
     */
    public final void setSelectedPosition(int selectedPosition) {
        // Sets the selected and current fields to the same index and item; the item is null when
        // no items are set or the index is at or past itemCount.
        this.currentPosition = this.selectedPosition = selectedPosition;
        this.currentItem = this.selectedItem = (Channel) getItem(selectedPosition);
    }

    /**
     * @description. 填充频道集合并更新数据适配器
     * @param items SparseArray<Channel> 频道集合
     */
    public final void setItems(SparseArray<Channel> items) {
        this.items = items;
        // A null collection counts as empty, so getCount returns 0.
        this.itemCount = this.items == null ? 0 : this.items.size();
        notifyDataSetChanged();
    }

    public static final class ChannelHolder {
        public ImageView iconView;
        public LinearLayout layoutView;
        public TextView orderView;
        public TextView titleView;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ChannelHolder viewHolder;
        // Child views are inflated and looked up only for a new row; a recycled view brings its
        // holder back from the tag.
        if (view == null) {
            viewHolder = new ChannelHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.playback_chalitem, viewGroup, false);
            viewHolder.orderView = (TextView) view.findViewById(R.id.chalitem_order);
            viewHolder.titleView = (TextView) view.findViewById(R.id.chalitem);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.chalitem_icon);
            viewHolder.layoutView = (LinearLayout) view.findViewById(R.id.chalitem_layout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ChannelHolder) view.getTag();
        }
        // SparseArray.get looks up by key, so rows expect channels keyed 0 to itemCount minus 1.
        Channel channelInfo = (Channel) items.get(i);
        viewHolder.orderView.setText(channelInfo.order);
        viewHolder.titleView.setText(channelInfo.name);
        String logo = channelInfo.logo;
        // Relative logo paths get the current data host in front: "/a.png" becomes the host
        // followed by "/a.png"; values starting with "http", including "https", are used as is.
        if (!logo.startsWith("http")) {
            logo = String.format("%s%s", HostUtil.Ins().getCurDataHost(), logo);
        }
        // The app icon shows while loading and on failure; only the decoded resource is cached on
        // disk, with no transition animation.
        Glide.with(context)
                .load(logo)
                .placeholder(R.mipmap.icon)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .dontAnimate()
                .error(R.mipmap.icon)
                .into(viewHolder.iconView);
        return view;
    }

    @Override
    public final int getCount() {
        return this.itemCount;
    }

    @Override
    public final Object getItem(int i) {
        // Returns null instead of failing when nothing is set or the index is past the count.
        return (this.items == null || i >= this.itemCount) ? null : this.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }
}
