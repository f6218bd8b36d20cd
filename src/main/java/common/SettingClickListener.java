/*
 * Handles a tap on one option of a search-page setting list: it persists the option's string tag
 * through AppAdapter and asks the page to re-mark the chosen option.
 */
package common;

import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.linklib.utils.AppAdapter;

import app.ui.SearchPageFragment;

/**
 * A click on a setting's option of the search page. Action 3, an option of a list: the option's
 * tag is saved under key and the list marks it as the chosen one.
 */
public final class SettingClickListener implements View.OnClickListener {
    public final SearchPageFragment page;
    public final String key;
    public final int action;

    public SettingClickListener(SearchPageFragment page, String key, int action) {
        this.page = page;
        this.key = key;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // Any other action, and any view whose tag is not a String (a null tag included), is
        // ignored, so nothing is saved.
        if (action != 3 || !(v.getTag() instanceof String)) {
            return;
        }
        String value = (String) v.getTag();
        AppAdapter.getInstance().saveStr(key, value);
        ViewParent parent = v.getParent();
        // Only a LinearLayout parent is handed to the page; with any other parent the value is
        // still saved but the marks are not redrawn.
        if (parent instanceof LinearLayout) {
            page.updateOptionSelection((LinearLayout) parent, value);
        }
    }
}
