/*
 * Wraps a focusable PopupWindow that holds a RecyclerView. show places the window, posts the
 * scroll that reads scrollPosition, then focuses the list. dismiss and isShowing pass straight
 * through to the window.
 */
package v4;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import tasks.SwitchRunnable;

/**
 * A list in a popup window beside a panel (the live page's channel groups). It takes the keys
 * while shown, Back closes it, and shown it scrolls to scrollPosition once laid out.
 */
public class ListPopup {
    public final PopupWindow window;
    public final RecyclerView recyclerView;
    /** The row the list scrolls to when the popup is shown. */
    public int scrollPosition;

    /**
     * content is the popup's view, width pixels wide, and holds recyclerView.
     */
    public ListPopup(View content, RecyclerView recyclerView, int width) {
        this.recyclerView = recyclerView;
        // The last argument makes the window focusable, which is how it takes the keys. Its height
        // fills the parent and its width is the caller's.
        window = new PopupWindow(content, width, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background lets the window close itself on Back.
        window.setBackgroundDrawable(new ColorDrawable(0xCC000000));
    }

    /**
     * Shows the popup at the left edge of anchor's window, scrolled to position.
     */
    public void show(View anchor, int position) {
        scrollPosition = position;
        // anchor only lends its window token. The popup sits at offset 0, 0 from the top start
        // corner.
        window.showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, 0);
        recyclerView.post(new SwitchRunnable(this, 7));
        recyclerView.requestFocus();
    }

    public void dismiss() {
        window.dismiss();
    }

    public boolean isShowing() {
        return window.isShowing();
    }
}
