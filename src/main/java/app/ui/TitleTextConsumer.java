package app.ui;

import io.reactivex.functions.Consumer;

/**
 * Sets the received StringBuilder as the title text. Any other type throws ClassCastException.
 */
public final class TitleTextConsumer implements Consumer {
    public final MovieDetailsFragment page;

    @Override
    public final void accept(Object obj) {
        StringBuilder text = (StringBuilder) obj;
        this.page.titleText.setText(text);
    }

    public TitleTextConsumer(MovieDetailsFragment movieDetailsFragment) {
        this.page = movieDetailsFragment;
    }
}
