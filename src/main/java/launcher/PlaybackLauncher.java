package launcher;

/**
 * The app's navigation helper. textindex.Dictionary keeps an instance as its source and reads
 * nothing from it; the navigation members come with the pages that call them.
 */
public final class PlaybackLauncher {
}
