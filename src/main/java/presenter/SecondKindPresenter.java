/*
 * Chooses each second-level kind's presenter from the kind itself, but only when the selector is
 * built with source 1.
 */
package presenter;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.vod.db.datas.VodKind;

/**
 * Picks the presenter of a second-level kind. Source 1: the presenter the kind carries
 * (VodKind.setPresenter).
 */
public final class SecondKindPresenter extends PresenterSelector {
    public final int source;

    public SecondKindPresenter(int source) {
        this.source = source;
    }

    @Override
    public Presenter getPresenter(Object item) {
        // Any other source, or an item that is not a VodKind, throws IllegalArgumentException
        // instead of returning null.
        if (source == 1 && item instanceof VodKind) {
            return ((VodKind) item).getPresenter();
        }
        throw new IllegalArgumentException("no presenter for " + item);
    }
}
