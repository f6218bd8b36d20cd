/*
 * Attaches the five option adapters built on the movie details page to their rows, and shows the
 * audio panel only when audio choices exist.
 */
package app.ui;

import io.reactivex.functions.Consumer;

public final class RefreshAdaptersConsumer implements Consumer {
    public final MovieDetailsFragment page;

    @Override
    public final void accept(Object obj) {
        // The Boolean only signals readiness; its value is not used.
        Boolean loaded = (Boolean) obj;
        MovieDetailsFragment page = this.page;
        page.speedRowAdapter.setAdapter(page.speedItems);
        page.decodeRowAdapter.setAdapter(page.decodeItems);
        page.aspectRowAdapter.setAdapter(page.aspectItems);
        page.subtitleRowAdapter.setAdapter(page.subtitleItems);
        page.audioRowAdapter.setAdapter(page.audioItems);
        // audioItems must already exist, for example from DetailsOptionsLoader.subscribe, or
        // size() throws.
        page.audioPanel.setVisibility(page.audioItems.size() > 0 ? 0 : 8);
    }

    public RefreshAdaptersConsumer(MovieDetailsFragment movieDetailsFragment) {
        this.page = movieDetailsFragment;
    }
}
