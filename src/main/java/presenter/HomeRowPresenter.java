/*
 * Returns the presenter a row carries, or one shared default MovieRowPresenter. Each distinct
 * presenter is recorded the first time it is returned, so getPresenters lists every presenter
 * handed out so far.
 */
package presenter;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.models.vod.datas.HomeListRow;

import java.util.ArrayList;

import presenters.MovieRowPresenter;

/**
 * Picks the presenter of each home row: a HomeListRow is shown by the row presenter it carries. A
 * row that carries none (the live kind's channel groups) is shown by a MovieRowPresenter whose
 * items zoom by focusZoomFactor.
 */
public final class HomeRowPresenter extends PresenterSelector {
    public final MovieRowPresenter defaultPresenter;
    /** Every presenter handed out so far, each once. */
    public final ArrayList<Presenter> presenters = new ArrayList<>();

    public HomeRowPresenter(int focusZoomFactor) {
        defaultPresenter = new MovieRowPresenter(focusZoomFactor);
    }

    @Override
    public Presenter getPresenter(Object item) {
        // Every item must be a HomeListRow; anything else fails the cast.
        Presenter presenter = ((HomeListRow) item).presenter;
        if (presenter == null) {
            presenter = defaultPresenter;
        }
        // contains compares with equals, so a presenter shared by many rows is recorded once.
        if (!presenters.contains(presenter)) {
            presenters.add(presenter);
        }
        return presenter;
    }

    @Override
    public Presenter[] getPresenters() {
        // The array grows as new presenters appear, so its length depends on which rows have been
        // asked about so far.
        return presenters.toArray(new Presenter[0]);
    }
}
