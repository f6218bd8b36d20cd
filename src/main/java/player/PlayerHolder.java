/*
 * Narrows an IMediaPlayer to IjkMediaPlayer with an instanceof test, so callers check for null
 * instead of risking a ClassCastException.
 */
package player;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Reaches the IjkMediaPlayer behind a player, for the members only it has (speed, tracks).
 */
public final class PlayerHolder {
    private PlayerHolder() {
    }

    /**
     * The player itself when it is an IjkMediaPlayer, else null (also for null).
     */
    public static IjkMediaPlayer getPlayer(IMediaPlayer player) {
        return player instanceof IjkMediaPlayer ? (IjkMediaPlayer) player : null;
    }
}
