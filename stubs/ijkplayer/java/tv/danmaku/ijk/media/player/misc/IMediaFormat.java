/*
 * Stand-in for ijkplayer's IMediaFormat (not served from a registry): the format of one stream.
 */
package tv.danmaku.ijk.media.player.misc;

public interface IMediaFormat {
    String KEY_MIME = "mime";

    String getString(String name);
}
