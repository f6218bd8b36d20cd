/*
 * Stand-in for ijkplayer's IjkMediaFormat (not served from a registry): the format of one stream
 * of the IjkMediaPlayer stand-in, which knows only its mime type.
 */
package tv.danmaku.ijk.media.player.misc;

public final class IjkMediaFormat implements IMediaFormat {
    private final String mime;

    public IjkMediaFormat(String mime) {
        this.mime = mime;
    }

    @Override
    public String getString(String name) {
        // Other keys give null here; ijkplayer's class reads them from stream metadata.
        return KEY_MIME.equals(name) ? mime : null;
    }
}
