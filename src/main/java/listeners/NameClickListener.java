/*
 * On a click, hands the tag's name to the hosting MainActivity's unified voice search. kind is
 * stored but does not change what a click does, and a page hosted by another activity ignores the
 * click.
 */
package listeners;

import android.app.Activity;
import android.view.View;

import com.renbevia.MainActivity;

import base.BaseFragment;

/**
 * A click on a name tag of a page (kind 2: a director or actor of the movie shown) searches the
 * catalogue for that name, on the search page already open or on a new one.
 */
public final class NameClickListener implements View.OnClickListener {
    public static final int KIND_PERSON = 2;

    public final BaseFragment page;
    public final String name;
    public final int kind;

    public NameClickListener(BaseFragment page, String name, int kind) {
        this.page = page;
        this.name = name;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // getActivity is null once the page is detached, and instanceof is false for null, so a
        // late click does nothing.
        Activity activity = page.getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).openUnifiedVoiceSearch(name);
        }
    }
}
