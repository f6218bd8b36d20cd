/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player), which is not served from
 * a registry and needs native libraries: a player that keeps state and a clock and decodes
 * nothing. It fetches nothing either; it only checks that the source URL is well formed.
 * Events reach the listeners on the looper of the thread that created the player, as in the real
 * one: prepared a moment after prepareAsync (or an error for a malformed URL), "video rendering
 * start" after the first start, and completion when the clock reaches the length. While playing,
 * the position advances with SystemClock.uptimeMillis() times the speed, from the first frame on
 * (before it the position stays where it was, as a real player's does). Every source is taken to
 * hold one 1280x720 video track and two audio tracks ("zh", "en"); its length is the URL's query
 * parameter "duration" (ms) when given, else DEFAULT_DURATION_MS.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public final class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final long DEFAULT_DURATION_MS = 30L * 60L * 1000L;
    public static final long PREPARE_DELAY_MS = 100L;
    public static final long FIRST_FRAME_DELAY_MS = 40L;

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_COMPLETED = 6;
    private static final int STATE_STOPPED = 7;
    private static final int STATE_ERROR = 8;
    private static final int STATE_END = 9;

    private static final Object LIB_LOCK = new Object();
    private static boolean librariesLoaded;
    private static String profiledLibrary;

    private final Handler handler;
    private final Map<String, Object> options = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();
    private final ITrackInfo[] tracks = {
            new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO, "und", new IjkMediaFormat("video/avc")),
            new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO, "zh", new IjkMediaFormat("audio/mp4a-latm")),
            new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO, "en", new IjkMediaFormat("audio/mp4a-latm"))};

    private int state = STATE_IDLE;
    private String dataSource;
    private long duration;
    private long basePosition;
    private long startedAt;
    private float speed = 1.0F;
    private float leftVolume = 1.0F;
    private float rightVolume = 1.0F;
    private int selectedAudio = 1;
    private boolean firstFrameShown;
    private SurfaceHolder surfaceHolder;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private final Runnable preparedTask = new Runnable() {
        @Override
        public void run() {
            state = STATE_PREPARED;
            OnPreparedListener listener = onPreparedListener;
            if (listener != null) {
                listener.onPrepared(IjkMediaPlayer.this);
            }
        }
    };

    private final Runnable firstFrameTask = new Runnable() {
        @Override
        public void run() {
            OnInfoListener listener = onInfoListener;
            if (listener != null) {
                listener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    };

    private final Runnable completionTask = new Runnable() {
        @Override
        public void run() {
            basePosition = duration;
            state = STATE_COMPLETED;
            OnCompletionListener listener = onCompletionListener;
            if (listener != null) {
                listener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** The natives are "loaded" once per process; a loader, when given, is asked for each. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        synchronized (LIB_LOCK) {
            if (!librariesLoaded) {
                // With a null loader this stub loads nothing, whereas ijkplayer falls back to its
                // own loader, which calls System.loadLibrary for each library.
                if (libLoader != null) {
                    libLoader.loadLibrary("ijkffmpeg");
                    libLoader.loadLibrary("ijksdl");
                    libLoader.loadLibrary("ijkplayer");
                }
                librariesLoaded = true;
            }
        }
    }

    public static void native_profileBegin(String libName) {
        synchronized (LIB_LOCK) {
            // Only records the name, which nothing reads; ijkplayer's version starts native
            // profiling.
            profiledLibrary = libName;
        }
    }

    public void setOption(int category, String name, long value) {
        // Options go into a map that nothing reads, so none of them changes playback, unlike
        // ijkplayer, which hands them to its native player.
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // Only keeps the holder and draws nothing, whereas ijkplayer passes the surface to its
        // native renderer.
        surfaceHolder = holder;
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        if (state != STATE_IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        dataSource = uri.toString();
        if (headers != null) {
            this.headers.putAll(headers);
        }
        duration = DEFAULT_DURATION_MS;
        String given = uri.isHierarchical() ? uri.getQueryParameter("duration") : null;
        if (given != null) {
            try {
                duration = Long.parseLong(given);
            } catch (NumberFormatException e) {
                duration = DEFAULT_DURATION_MS;
            }
        }
        state = STATE_INITIALIZED;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void updateHeader(Map<String, String> headers) {
        this.headers.clear();
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    @Override
    public void prepareAsync() {
        if (state != STATE_INITIALIZED && state != STATE_STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = STATE_PREPARING;
        if (isWellFormed(dataSource)) {
            handler.postDelayed(preparedTask, PREPARE_DELAY_MS);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    state = STATE_ERROR;
                    OnErrorListener listener = onErrorListener;
                    if (listener == null || !listener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_MALFORMED)) {
                        // as the real player: an error nobody handled ends playback
                        OnCompletionListener completion = onCompletionListener;
                        if (completion != null) {
                            completion.onCompletion(IjkMediaPlayer.this);
                        }
                    }
                }
            }, PREPARE_DELAY_MS);
        }
    }

    private static boolean isWellFormed(String source) {
        if (source == null || source.isEmpty()) {
            return false;
        }
        Uri uri = Uri.parse(source);
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            return uri.getPath() != null && !uri.getPath().isEmpty();
        }
        return ("http".equals(scheme) || "https".equals(scheme) || "rtmp".equals(scheme) || "rtsp".equals(scheme))
                && uri.getHost() != null && !uri.getHost().isEmpty();
    }

    private boolean isPrepared() {
        return state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED || state == STATE_COMPLETED;
    }

    @Override
    public void start() {
        if (!isPrepared()) {
            throw new IllegalStateException("start in state " + state);
        }
        if (state == STATE_STARTED) {
            return;
        }
        if (state == STATE_COMPLETED) {
            basePosition = 0L;
        }
        state = STATE_STARTED;
        startedAt = SystemClock.uptimeMillis();
        if (!firstFrameShown) {
            firstFrameShown = true;
            startedAt += FIRST_FRAME_DELAY_MS;
            handler.postDelayed(firstFrameTask, FIRST_FRAME_DELAY_MS);
        }
        scheduleCompletion();
    }

    /** Completion comes when the clock, running from startedAt, reaches the length. */
    private void scheduleCompletion() {
        handler.removeCallbacks(completionTask);
        long left = Math.max(0L, startedAt - SystemClock.uptimeMillis()) + (long) ((duration - basePosition) / speed);
        handler.postDelayed(completionTask, left);
    }

    @Override
    public void pause() {
        if (state == STATE_STARTED) {
            basePosition = getCurrentPosition();
            state = STATE_PAUSED;
            handler.removeCallbacks(completionTask);
        }
    }

    @Override
    public void stop() {
        if (state == STATE_IDLE || state == STATE_END) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        basePosition = 0L;
        firstFrameShown = false;
        state = STATE_STOPPED;
    }

    @Override
    public int getVideoWidth() {
        return isPrepared() ? 1280 : 0;
    }

    @Override
    public int getVideoHeight() {
        return isPrepared() ? 720 : 0;
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_STARTED;
    }

    @Override
    public void seekTo(long msec) {
        if (!isPrepared()) {
            throw new IllegalStateException("seekTo in state " + state);
        }
        basePosition = Math.max(0L, Math.min(msec, duration));
        if (state == STATE_STARTED) {
            startedAt = Math.max(startedAt, SystemClock.uptimeMillis());
            scheduleCompletion();
        }
    }

    @Override
    public long getCurrentPosition() {
        if (state != STATE_STARTED) {
            return basePosition;
        }
        long played = (long) (Math.max(0L, SystemClock.uptimeMillis() - startedAt) * speed);
        return Math.min(duration, basePosition + played);
    }

    @Override
    public long getDuration() {
        return isPrepared() ? duration : 0L;
    }

    public void setSpeed(float speed) {
        if (speed <= 0F) {
            return;
        }
        if (state == STATE_STARTED) {
            basePosition = getCurrentPosition();
            startedAt = Math.max(startedAt, SystemClock.uptimeMillis());
            this.speed = speed;
            scheduleCompletion();
        } else {
            this.speed = speed;
        }
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        state = STATE_END;
        surfaceHolder = null;
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        dataSource = null;
        headers.clear();
        basePosition = 0L;
        speed = 1.0F;
        firstFrameShown = false;
        state = STATE_IDLE;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // The volumes are only stored and change nothing, whereas ijkplayer passes them to its
        // native audio output.
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        return isPrepared() ? tracks.clone() : null;
    }

    public void selectTrack(int track) {
        // Only an audio index is recorded, and no stream is switched; ijkplayer forwards any index
        // to its native side.
        if (track >= 0 && track < tracks.length && tracks[track].getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
            selectedAudio = track;
        }
    }

    /**
     * Answers from stored values: video is always track 0, audio is 1 until selectTrack changes
     * it, and -1 comes before prepare or for other types; ijkplayer asks its native side instead.
     */
    public int getSelectedTrack(int trackType) {
        if (!isPrepared()) {
            return -1;
        }
        if (trackType == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
            return selectedAudio;
        }
        return trackType == ITrackInfo.MEDIA_TRACK_TYPE_VIDEO ? 0 : -1;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
