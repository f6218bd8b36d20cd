/*
 * Builds the subtitle URL from the current vod host, vod id, episode and language, and fetches it
 * on the calling thread with the shared OkHttp client. It streams the body into a per-movie,
 * per-episode, per-language file under the cache's subtitles folder and returns a SubtitleInfo
 * that points to that file. Every failure, from the folder to the HTTP status to an empty body,
 * comes out as an IOException.
 */
package subtitles;

import android.content.Context;

import com.linklib.utils.HostUtil;
import com.linklib.utils.OKHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches the SRT subtitle of one episode in one language from the vod host, where it sits beside
 * the episode's stream (/media/<vodId>/<episode>.srt), and stores it in the app's cache, where the
 * subtitle view reads it.
 */
public final class SubtitleLoader {
    /**
     * Example: vodId 42, episode 3 and language "en" give "/media/42/3.srt?lang=en", added after
     * the host.
     */
    public static final String PATH_FMT = "/media/%d/%d.srt?lang=%s";
    public static final String DIR = "subtitles";

    /**
     * Created lazily in the synchronized getInstance; the loader itself holds no state.
     */
    private static SubtitleLoader instance;

    public static synchronized SubtitleLoader getInstance() {
        if (instance == null) {
            instance = new SubtitleLoader();
        }
        return instance;
    }

    /**
     * episode counts from 1. An HTTP error (no subtitle) or an empty file is an IOException.
     */
    public SubtitleInfo load(Context context, String language, int episode, int vodId, Map<String, String> headers)
            throws IOException {
        String url = HostUtil.Ins().getCurVodHost() + String.format(Locale.US, PATH_FMT, vodId, episode, language);
        Request.Builder builder = new Request.Builder().url(url);
        // headers may be null, and then the request carries none of its own.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        File dir = new File(context.getCacheDir(), DIR);
        // mkdirs only runs when the folder is missing, and if it fails the download is not
        // attempted.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The name includes vod id, episode and language, so each combination has its own file,
        // and loading the same one again overwrites it.
        File file = new File(dir, vodId + "_" + episode + "_" + language + ".srt");
        // try-with-resources closes the response, and with it the body, on both success and
        // failure.
        try (Response response = OKHttpUtils.getIns().getClient().newCall(builder.build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            long size = 0L;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // The loop copies until read returns -1; size counts the bytes so an empty body
                // can be found after the copy.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    size += n;
                }
            }
            if (size == 0L) {
                throw new IOException("empty subtitle from " + url);
            }
        }
        // The file is returned only after both streams are closed, so the file is complete when
        // the path is read.
        return new SubtitleInfo(language, file.getAbsolutePath());
    }
}
