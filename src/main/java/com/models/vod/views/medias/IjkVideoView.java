/*
 * Plays a video source in a frame that holds a RenderView, tracking the player's actual state in
 * currentState and the caller's wish in targetState. setVideoPath calls openVideo, which releases
 * any earlier player, builds and configures a new IjkMediaPlayer, wires the four private listeners
 * and starts async preparation. preparedListener then applies any pending seek and starts playback
 * if targetState asks for it. Calls made while preparing are therefore recorded rather than lost,
 * and the public listeners are only ever reached through the private ones.
 */
package com.models.vod.views.medias;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.timi.tv.s703.R;

import java.io.IOException;
import java.util.Map;

import player.PlayerHolder;
import support.PlayerSettings;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * A view that plays one source at a time through a new IjkMediaPlayer per source, drawn on its
 * RenderView. start() before the player is prepared is remembered in targetState and carried out
 * once it is. Options come from PlayerSettings when the player is made; headers set in
 * pendingHeaders are taken by the next player and kept for the ones after it. A player error is
 * passed on and counted as handled, so it never turns into a completion.
 */
public final class IjkVideoView extends FrameLayout {
    /**
     * currentState takes these values. isInPlaybackState treats PREPARED, PLAYING, PAUSED and
     * PLAYBACK_COMPLETED as the states in which the player may be driven.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    public IMediaPlayer mediaPlayer;
    public int currentState = STATE_IDLE;
    public int targetState = STATE_IDLE;
    public final Context appContext;
    /**
     * Headers for the next player, guarded by this view's lock.
     */
    public Map<String, String> pendingHeaders;
    public final PlayerSettings settings;
    public int currentAspectRatio;
    public final RenderView renderView;

    private Uri uri;
    private Map<String, String> headers;
    /**
     * Seek target in ms, saved while not in a playback state. 0 means none, so a pending seek to 0
     * is never applied.
     */
    private int seekWhenPrepared;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            currentState = STATE_PREPARED;
            renderView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            // The caller's listener runs with currentState already PREPARED, so a seekTo or start
            // it makes takes effect right away.
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            int seekTo = seekWhenPrepared;
            if (seekTo != 0) {
                // In PREPARED state seekTo goes straight to the player and clears
                // seekWhenPrepared.
                seekTo(seekTo);
            }
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Reports the info as unhandled when no listener is set.
            return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // Both states go to ERROR, so isInPlaybackState turns false. start, pause and seekTo
            // then stop reaching the player until a new source is opened.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (onErrorListener != null) {
                onErrorListener.onError(mp, what, extra);
            }
            return true;
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        appContext = context.getApplicationContext();
        settings = new PlayerSettings(appContext);
        // The aspect ratio is read once, from the saved preference, falling back to
        // AR_ASPECT_FIT_PARENT.
        currentAspectRatio = settings.preferences.getInt(appContext.getString(R.string.pref_key_aspect_ratio),
                getAspectRatioDefault());
        renderView = new RenderView(context);
        renderView.setAspectRatio(currentAspectRatio);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static int getAspectRatioDefault() {
        return RenderView.AR_ASPECT_FIT_PARENT;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setVideoPath(String path) {
        uri = Uri.parse(path);
        // A seek saved for the earlier source is dropped. targetState is kept, so if start() was
        // called before, the new source starts once prepared.
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        // Frees any earlier player first, so at most one player exists per view.
        release();
        ((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE))
                .requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        IjkMediaPlayer ijkPlayer = new IjkMediaPlayer();
        // Hardware decoding switches MediaCodec on along with its rotate and resolution-change
        // flags. Otherwise MediaCodec is switched off explicitly.
        if (settings.isHardwareDecode()) {
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1L);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate",
                    settings.getMediaCodecAutoRotate() ? 1L : 0L);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change",
                    settings.getMediaCodecHandleResolutionChange() ? 1L : 0L);
        } else {
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0L);
        }
        IMediaPlayer player = ijkPlayer;
        // Stored before the source is set, so a player whose setup throws is still released by the
        // next openVideo.
        mediaPlayer = player;
        player.setOnPreparedListener(preparedListener);
        player.setOnInfoListener(infoListener);
        player.setOnErrorListener(errorListener);
        player.setOnCompletionListener(completionListener);
        Map<String, String> sourceHeaders;
        // Locked on this view, the lock pendingHeaders needs, so headers handed over from another
        // thread are taken whole. With none pending, headers from earlier sources are reused, or
        // null if none were ever set.
        synchronized (this) {
            if (pendingHeaders != null) {
                headers = pendingHeaders;
                pendingHeaders = null;
            }
            sourceHeaders = headers;
        }
        MediaPlayerService.setMediaPlayer(player);
        try {
            player.setDataSource(appContext, uri, sourceHeaders);
            renderView.bindPlayer(player);
            player.prepareAsync();
            // Set after prepareAsync returns. Until the prepared callback, isInPlaybackState stays
            // false, and start or seekTo only record targets.
            currentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // Setup failures go through the same error path as player errors, with
            // MEDIA_ERROR_UNKNOWN and extra 0.
            errorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void release() {
        // The render view lets go of the player before the player is reset and released.
        renderView.bindPlayer(null);
        // Reset, release and giving up audio focus happen only when a player exists. targetState
        // is left as it was.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            ((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        }
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        // A paused or not yet prepared player is not paused again, but targetState still becomes
        // PAUSED, which stops the prepared callback from starting it.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // The long position is narrowed to int, and 0 is returned outside a playback state.
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * The length in ms, or -1 while no player is prepared.
     */
    public int getDuration() {
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    public void setSpeed(float speed) {
        IjkMediaPlayer player = PlayerHolder.getPlayer(mediaPlayer);
        // Does nothing when PlayerHolder.getPlayer gives null.
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    public ITrackInfo[] getTrackInfo() {
        // Null without a player; otherwise whatever the player returns, even while preparing.
        return mediaPlayer == null ? null : mediaPlayer.getTrackInfo();
    }
}
