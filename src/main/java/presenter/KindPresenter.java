/*
 * Uses the second-kind layout and makes a KindHolder for each view, stored as the view's plain
 * tag, separate from the R.id.vh_data kind tag, so code holding only the view can call
 * updateStatus.
 */
package presenter;

import android.content.Context;
import android.view.View;

import com.timi.tv.s703.R;
import com.vod.db.datas.VodKind;

/**
 * The second-level kinds of the movies page. Each item view carries its KindHolder as its plain
 * tag, so a view handed to a listener can be re-marked.
 */
public final class KindPresenter extends KindItemPresenter {
    public KindPresenter(Context context) {
        super(context, R.layout.movies_page_kind_item);
    }

    @Override
    public ViewHolder createHolder(View view) {
        KindHolder holder = new KindHolder(view);
        view.setTag(holder);
        return holder;
    }

    public static final class KindHolder extends ViewHolder {
        public KindHolder(View view) {
            super(view);
        }

        /**
         * Gives the shown kind the status and marks the view the way presenter shows it.
         */
        public void updateStatus(int status, KindPresenter presenter) {
            // On an unbound view the tag is null, so only the mark changes.
            VodKind kind = (VodKind) view.getTag(R.id.vh_data);
            if (kind != null) {
                kind.setStatus(status);
            }
            // The mark comes from showStatus, so it matches what binding shows.
            presenter.showStatus(view, status);
        }
    }
}
