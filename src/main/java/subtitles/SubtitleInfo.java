/*
 * Holds a subtitle's language value and the absolute path of its downloaded SRT file, as
 * SubtitleLoader returns it.
 */
package subtitles;

/**
 * A subtitle ready to show: its language value (as in R.array.sub_val_arr) and the SRT file it
 * was stored in.
 */
public final class SubtitleInfo {
    public final String language;
    public final String path;

    public SubtitleInfo(String language, String path) {
        this.language = language;
        this.path = path;
    }
}
