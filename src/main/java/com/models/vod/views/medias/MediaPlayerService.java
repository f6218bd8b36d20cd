/*
 * Owns the one live player through a static field; every change goes through the synchronized
 * setter, so stopping, releasing and replacing happen as one step.
 */
package com.models.vod.views.medias;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Keeps the player that plays now, so at most one is alive: a new one replaces and releases the
 * one kept before, and clearPlayer releases whatever is still kept.
 */
public final class MediaPlayerService {
    private static IMediaPlayer mediaPlayer;

    private MediaPlayerService() {
    }

    public static synchronized void setMediaPlayer(IMediaPlayer mp) {
        // Passing the kept player again changes nothing; a different one, or null from
        // clearPlayer, stops the kept one if it plays and releases it first.
        if (mediaPlayer != null && mediaPlayer != mp) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        mediaPlayer = mp;
    }

    public static void clearPlayer() {
        setMediaPlayer(null);
    }
}
