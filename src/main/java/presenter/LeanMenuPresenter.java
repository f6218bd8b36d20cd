/*
 * Reuses KindItemPresenter for a filter group's options, handing it the movies page's lean menu
 * option layout for each option view.
 */
package presenter;

import android.content.Context;

import com.timi.tv.s703.R;

/**
 * The options of one filter group of the movies page, side by side.
 */
public final class LeanMenuPresenter extends KindItemPresenter {
    public LeanMenuPresenter(Context context) {
        super(context, R.layout.movies_page_lean_menu_option);
    }
}
