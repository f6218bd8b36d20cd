/*
 * Posted to a RecyclerView after WeekAdapter scrolls to a day whose row was not yet laid out, so
 * the row can be marked once layout has run. Mode 0 marks it activated; any other mode marks it
 * selected and highlights it.
 */
package app.playback.ui;

import app.widget.ViewHighlighter;

/**
 * @name ScrollTask - 时间滚动任务
 * @package app.playback.ui
 * @class ScrollTask
 * @dscription 时间滚动任务
 */
public final class ScrollTask implements Runnable {
    /** 数据适配器 */
    public final WeekAdapter adapter;
    /** 列表索引 */
    public final int position;
    /** 任务模式：0 激活，其它 选中 */
    public final int mode;

    public ScrollTask(WeekAdapter adapter, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Refreshes every visible row first, then looks up the target row again; if it is
                // still not found, only that refresh takes effect.
                this.adapter.updateChildStates();
                if (this.adapter.recyclerView != null) {
                    this.adapter.activeHolder = (WeekAdapter.WeekHolder) this.adapter.recyclerView.findViewHolderForAdapterPosition(this.position);
                }
                if (this.adapter.activeHolder != null) {
                    this.adapter.activeHolder.itemView.setActivated(true);
                }
                return;
            }
            default: {
                this.adapter.updateChildStates();
                if (this.adapter.recyclerView != null) {
                    this.adapter.activeHolder = (WeekAdapter.WeekHolder) this.adapter.recyclerView.findViewHolderForAdapterPosition(this.position);
                }
                if (this.adapter.activeHolder != null) {
                    this.adapter.activeHolder.itemView.setSelected(true);
                    // Selection also gets the shared highlight, which activation does not.
                    ViewHighlighter.highlight(this.adapter.activeHolder.itemView, true);
                }
                return;
            }
        }
    }
}
