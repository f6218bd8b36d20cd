package app.ui;

import callbacks.ResultConsumer;

/**
 * Sets the received StringBuilder as the title text. Any other type throws ClassCastException.
 */
public final class TitleTextConsumer implements ResultConsumer {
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
