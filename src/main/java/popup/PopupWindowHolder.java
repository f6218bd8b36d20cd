/*
 * Inflates the layout without a parent, wraps it in a full-size PopupWindow that the last
 * constructor argument makes focusable, and gives the window a transparent background.
 */
package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Holds a page's popup window: a focusable window over the whole page, made from a layout. Back
 * closes it.
 */
public final class PopupWindowHolder {
    public final PopupWindow window;

    public PopupWindowHolder(Context context, int layoutRes) {
        // With a null root, the layout's own root params are dropped and the MATCH_PARENT size
        // applies; being focusable lets the window take remote-control keys.
        window = new PopupWindow(LayoutInflater.from(context).inflate(layoutRes, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A window with a background is closed by Back and by a touch outside its content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
