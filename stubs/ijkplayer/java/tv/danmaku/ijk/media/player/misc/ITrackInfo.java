/*
 * Stand-in for ijkplayer's ITrackInfo (not served from a registry): one track of the source.
 */
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_UNKNOWN = 0;
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;

    IMediaFormat getFormat();

    String getLanguage();

    int getTrackType();
}
