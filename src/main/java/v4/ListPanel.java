/*
 * Wraps a panel and its list. show records the target row, makes the panel visible and posts the
 * scroll, so the scroll runs after the now visible list has been laid out.
 */
package v4;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import tasks.SwitchRunnable;

/**
 * A side panel holding a list (the live page's channel list). Shown, it scrolls the list to
 * scrollPosition once the list is laid out and gives it the focus.
 */
public class ListPanel {
    public final View panel;
    public final RecyclerView recyclerView;
    /** The row the list scrolls to when the panel is shown. */
    public int scrollPosition;

    public ListPanel(View panel, RecyclerView recyclerView) {
        this.panel = panel;
        this.recyclerView = recyclerView;
    }

    public void show(int position) {
        // scrollPosition is set before the post because the posted runnable is given this panel,
        // not the position.
        scrollPosition = position;
        panel.setVisibility(View.VISIBLE);
        recyclerView.post(new SwitchRunnable(this, 6));
        recyclerView.requestFocus();
    }

    public void hide() {
        panel.setVisibility(View.GONE);
    }

    public boolean isShown() {
        return panel.getVisibility() == View.VISIBLE;
    }
}
