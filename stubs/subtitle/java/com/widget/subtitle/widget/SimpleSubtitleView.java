/*
 * Stand-in for SimpleSubtitleView of the subtitle library the app bundles (package
 * com.widget.subtitle.widget), which is not served from a registry; only the members the app
 * calls. A TextView that reads an SRT file (a path, or an http(s) URL fetched with OkHttp) and,
 * every 100 ms (message MSG_REFRESH on subtitleEngine.handler), shows the cue for the position of
 * the player bound in subtitleEngine.mediaPlayer, over the backup background; with no cue it shows
 * nothing.
 */
package com.widget.subtitle.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import subtitles.SubtitleInfo;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SimpleSubtitleView extends TextView {
    public final SubtitleEngine subtitleEngine;
    private Drawable backupBackground;

    public SimpleSubtitleView(Context context) {
        this(context, null);
    }

    public SimpleSubtitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleSubtitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        subtitleEngine = new SubtitleEngine(this);
    }

    /** The background shown behind a cue. */
    public void setBackupBackground(Drawable drawable) {
        backupBackground = drawable;
    }

    /** Loads the subtitle and starts showing it; null stops and clears it. */
    public void setSubtitlePath(SubtitleInfo info) {
        subtitleEngine.load(info == null ? null : info.path);
    }

    void showCue(String text) {
        if (text == null) {
            setText(null);
            setBackground(null);
        } else if (!text.contentEquals(getText())) {
            setText(text);
            setBackground(backupBackground);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        subtitleEngine.handler.removeMessages(SubtitleEngine.MSG_REFRESH);
        super.onDetachedFromWindow();
    }

    /** One SRT cue: from and to in ms. */
    static final class Cue {
        final long from;
        final long to;
        final String text;

        Cue(long from, long to, String text) {
            this.from = from;
            this.to = to;
            this.text = text;
        }
    }

    public static final class SubtitleEngine {
        public static final int MSG_REFRESH = 0x888;
        public static final long REFRESH_INTERVAL_MS = 100L;
        private static final Pattern TIME_LINE = Pattern.compile(
                "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})");

        public final Handler handler;
        public IMediaPlayer mediaPlayer;
        private final SimpleSubtitleView view;
        private List<Cue> cues;
        private int generation;

        SubtitleEngine(SimpleSubtitleView view) {
            this.view = view;
            this.handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_REFRESH) {
                        refresh();
                    }
                }
            };
        }

        void load(final String path) {
            final int loadGeneration = ++generation;
            handler.removeMessages(MSG_REFRESH);
            cues = null;
            view.showCue(null);
            if (path == null) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<Cue> parsed = parse(read(path));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadGeneration == generation) {
                                cues = parsed;
                                handler.sendEmptyMessage(MSG_REFRESH);
                            }
                        }
                    });
                }
            }, "subtitle-load").start();
        }

        private static String read(String path) {
            try {
                if (path.startsWith("http://") || path.startsWith("https://")) {
                    try (Response response = new OkHttpClient().newCall(new Request.Builder().url(path).build()).execute()) {
                        return response.isSuccessful() && response.body() != null ? response.body().string() : "";
                    }
                }
                return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return "";
            }
        }

        static List<Cue> parse(String srt) {
            List<Cue> out = new ArrayList<>();
            for (String block : srt.replace("\r", "").split("\n\\s*\n")) {
                String[] lines = block.trim().split("\n");
                for (int i = 0; i < lines.length; i++) {
                    Matcher m = TIME_LINE.matcher(lines[i]);
                    if (m.find()) {
                        StringBuilder text = new StringBuilder();
                        for (int j = i + 1; j < lines.length; j++) {
                            if (text.length() > 0) {
                                text.append('\n');
                            }
                            text.append(lines[j].trim());
                        }
                        out.add(new Cue(ms(m, 1), ms(m, 5), text.toString()));
                        break;
                    }
                }
            }
            return out;
        }

        private static long ms(Matcher m, int group) {
            return ((Long.parseLong(m.group(group)) * 60L + Long.parseLong(m.group(group + 1))) * 60L
                    + Long.parseLong(m.group(group + 2))) * 1000L + Long.parseLong(m.group(group + 3));
        }

        private void refresh() {
            List<Cue> current = cues;
            if (current == null) {
                return;
            }
            String text = null;
            IMediaPlayer player = mediaPlayer;
            if (player != null) {
                long position = player.getCurrentPosition();
                for (Cue cue : current) {
                    if (position >= cue.from && position < cue.to) {
                        text = cue.text;
                        break;
                    }
                }
            }
            view.showCue(text);
            handler.sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_INTERVAL_MS);
        }
    }
}
