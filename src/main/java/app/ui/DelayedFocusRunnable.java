/*
 * Runs deferred focus and selection steps posted to views, with mode choosing the step and how
 * holder and position are read. Mode 0 reposts itself as mode 2 so the check runs later from the
 * channel grid's queue. Modes 1 and 2 move focus on the details page, while modes 4 and 5 restore
 * the movies page's kind selection. Each branch casts holder to the type its mode expects, so a
 * mismatched holder throws ClassCastException; mode 2 and any unlisted mode share the default
 * branch.
 */
package app.ui;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.vod.db.datas.VodKind;
import com.vod.helpers.KindHelper;

import java.util.List;

/**
 * Modes 0-2: focus steps of the details page (holder: MovieDetailsFragment.PlaybackHandler). Modes
 * 4 and 5: the movies page once a list got its selection back (holder: KindLoadConsumer, position:
 * the chosen second-level kind; MovieListConsumer, position: the last filter group).
 */
public final class DelayedFocusRunnable implements Runnable {
    public final int mode;
    public final Object holder;
    public final int position;

    public DelayedFocusRunnable(Object h, int pos, int mode) {
        this.mode = mode;
        this.holder = h;
        this.position = pos;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: { // 延后一帧再检查焦点
                MovieDetailsFragment.PlaybackHandler h = (MovieDetailsFragment.PlaybackHandler) this.holder;
                int pos = this.position;
                // Posting queues the mode-2 check behind work already waiting on the grid's
                // handler, so the selected position it reads comes from after that work.
                h.owner.channelGrid.post(new DelayedFocusRunnable(h, pos, 2));
                break;
            }
            case 1: { // 按位置把焦点交给暂停按钮或进度条
                MovieDetailsFragment.PlaybackHandler h = (MovieDetailsFragment.PlaybackHandler) holder;
                // Position 1 focuses the pause button; any other value focuses the seek bar.
                if (1 == position) {
                    h.owner.pauseButton.requestFocus();
                } else {
                    h.owner.seekBar.requestFocus();
                }
                break;
            }
            case 4: { // the chosen second-level kind is selected again: load its movies
                MoviesFragment f = ((KindLoadConsumer) holder).owner;
                // The bounds check skips a position that no longer fits the second-level adapter;
                // the listener is called with a null first argument.
                if (position >= 0 && position < f.secondKindAdapter.size()) {
                    f.secondKindListener.onItemSelected(null, position);
                }
                break;
            }
            case 5: { // choose the child kind the page was opened with in the last filter group
                MoviesFragment f = ((MovieListConsumer) holder).owner;
                // pendingIndex is consumed and reset to -1 before any check, so the child kind is
                // applied at most once even when the range test fails.
                int pending = f.pendingIndex;
                f.pendingIndex = -1;
                List<VodKind> childKinds = KindHelper.Ins().getCKinds(f.currentFirstKind.getName());
                // pending indexes the child kinds of the current first-level kind, while position
                // indexes the filter groups held in leanMenuAdapter.
                if (pending >= 0 && pending < childKinds.size() && position < f.leanMenuAdapter.size()) {
                    VodKind child = childKinds.get(pending);
                    ArrayObjectAdapter options = (ArrayObjectAdapter) f.leanMenuAdapter.get(position);
                    for (int i = 0; i < options.size(); i++) {
                        VodKind option = (VodKind) options.get(i);
                        // A match needs equal JSON field name and value, not the same object.
                        if (option.getJsonFieldName().equals(child.getJsonFieldName())
                                && option.getJsonFieldValue().equals(child.getJsonFieldValue())) {
                            // The old choice gets status 2 and the match status 0; replacing each
                            // entry with itself makes the adapter rebind both, e.g. old 0 and
                            // match 3 rebind entries 0 and 3. selectedKinds and selectedPositions
                            // then record the new choice for this group.
                            int old = f.selectedPositions.get(position);
                            ((VodKind) options.get(old)).setStatus(2);
                            option.setStatus(0);
                            options.replace(old, options.get(old));
                            options.replace(i, option);
                            f.selectedKinds.setValueAt(position, option);
                            f.selectedPositions.put(position, i);
                            break;
                        }
                    }
                }
                // The refresh flag is cleared before loadVideos runs, and only after the group's
                // selection has been updated, so the reload sees the restored filter and runs
                // once.
                if (f.pendingRefresh) {
                    f.pendingRefresh = false;
                    f.loadVideos(true);
                }
                break;
            }
            default: { // 选中位置已变化时把焦点交给全屏按钮
                MovieDetailsFragment.PlaybackHandler h = (MovieDetailsFragment.PlaybackHandler) this.holder;
                int pos = this.position;
                // Focus moves to the full-screen button only when the grid's selection differs
                // from the position captured when this runnable was created.
                if (h.owner.channelGrid.getSelectedPosition() != pos) {
                    h.owner.fullButton.requestFocus();
                }

                break;
            }
        }
    }
}
