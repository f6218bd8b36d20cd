package app.ui;

import io.reactivex.functions.Consumer;

/**
 * Sets the received StringBuilder (the net speed) as the speed text under the loading ring. Any other type throws ClassCastException.
 */
public final class TitleTextConsumer implements Consumer {
    public final MovieDetailsFragment page;

    @Override
    public final void accept(Object obj) {
        StringBuilder text = (StringBuilder) obj;
        this.page.speedText.setText(text);
    }

    public TitleTextConsumer(MovieDetailsFragment movieDetailsFragment) {
        this.page = movieDetailsFragment;
    }
}
