/*
 * Stand-in for ijkplayer's IjkLibLoader (not served from a registry): loads a native library by
 * name for IjkMediaPlayer.loadLibrariesOnce.
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
