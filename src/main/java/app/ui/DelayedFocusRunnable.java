package app.ui;

public final class DelayedFocusRunnable implements Runnable {
    public final int mode;
    public final PlaybackFragment.PlaybackHandler holder;
    public final int position;

    public DelayedFocusRunnable(PlaybackFragment.PlaybackHandler h, int pos, int mode) {
        this.mode = mode;
        this.holder = h;
        this.position = pos;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: { // 延后一帧再检查焦点
                PlaybackFragment.PlaybackHandler h = this.holder;
                int pos = this.position;
                // Mode 0 posts mode 2 onto the grid's queue, so the selection check runs after
                // work already queued there.
                h.owner.channelGrid.post(new DelayedFocusRunnable(h, pos, 2));
                break;
            }
            case 1: { // 按位置把焦点交给暂停按钮或进度条
                PlaybackFragment.PlaybackHandler h = holder;
                // Position 1 sends focus to the pause button, and any other value sends it to the
                // seek bar.
                if (1 == position) {
                    h.owner.pauseButton.requestFocus();
                } else {
                    h.owner.seekBar.requestFocus();
                }
                break;
            }
            default: { // 选中位置已变化时把焦点交给全屏按钮
                PlaybackFragment.PlaybackHandler h = this.holder;
                int pos = this.position;
                // Focus moves only when the selection no longer equals the position captured at
                // construction.
                if (h.owner.channelGrid.getSelectedPosition() != pos) {
                    h.owner.fullButton.requestFocus();
                }

                break;
            }
        }
    }
}
