/*
 * A KindItemPresenter using the first-kind layout; binding, status marking and listeners are
 * inherited unchanged.
 */
package presenter;

import android.content.Context;

import com.timi.tv.s703.R;

/**
 * The first-level kinds of the movies page, one per line.
 */
public final class FirstKindPresenter extends KindItemPresenter {
    public FirstKindPresenter(Context context) {
        super(context, R.layout.movies_page_first_kind_item);
    }
}
