/*
 * Stand-in for ijkplayer's IjkTrackInfo (not served from a registry): a track of the
 * IjkMediaPlayer stand-in, given by its type, language and format.
 */
package tv.danmaku.ijk.media.player.misc;

public final class IjkTrackInfo implements ITrackInfo {
    private final int trackType;
    private final String language;
    private final IjkMediaFormat format;

    /**
     * Values are fixed here; ijkplayer's class takes them from stream metadata.
     */
    public IjkTrackInfo(int trackType, String language, IjkMediaFormat format) {
        this.trackType = trackType;
        this.language = language;
        this.format = format;
    }

    @Override
    public IMediaFormat getFormat() {
        return format;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public int getTrackType() {
        return trackType;
    }
}
