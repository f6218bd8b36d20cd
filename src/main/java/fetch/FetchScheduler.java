/*
 * Runs one update check in a fixed order. FetchTask reads the installed version code, and
 * checkUpdate posts it with the version name through AppCore.request, keeping the reply's data
 * only when its versionCode is higher and it has a url. download then streams that url into the
 * cache directory, and the task's scheduler callback gets the APK and its sign through
 * notifyUpdate. getInstance lazily builds one shared scheduler bound to AppCore's instance.
 */
package fetch;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.linklib.utils.MLog;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.Future;

import appcore.AppCore;
import auth.AuthManager;
import core.AppCoreBase;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches the app's update. FetchTask asks the server (PATH_UPDATE) for the newest version; when it
 * is newer than the installed one, the APK is downloaded into the cache dir and handed to callback
 * (the app core, whose listeners get onUpdate). MainActivity runs one task per start.
 */
public class FetchScheduler {
    public static final String TAG = "FetchScheduler";
    public static final String PATH_UPDATE = "/update";
    public static final String APK_NAME = "update.apk";

    /**
     * Created on the first getInstance call; the method is synchronized so two threads cannot
     * build two schedulers.
     */
    public static FetchScheduler instance;

    public Future task;
    /**
     * Read by FetchTask only after the download finishes; when it is null, the downloaded APK is
     * not reported.
     */
    public AppCoreBase callback;

    public FetchScheduler(AppCoreBase callback) {
        this.callback = callback;
    }

    public static synchronized FetchScheduler getInstance() {
        if (instance == null) {
            instance = new FetchScheduler(AppCore.getInstance());
        }
        return instance;
    }

    /**
     * The installed version code, 0 when the package cannot be read.
     */
    public static long installedVersion(Context context) {
        try {
            return PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            // Returning 0 makes any server versionCode above 0 count as newer in checkUpdate.
            return 0L;
        }
    }

    /**
     * Asks for the newest version (sending the installed version name and code) and returns its
     * reply data ({"versionCode", "url", "sign"}) when it is newer than installed, else null.
     */
    public static JSONObject checkUpdate(Context context, long installed) throws IOException {
        JSONObject body = new JSONObject();
        try {
            body.put("versionName", Utils.getVerName(context));
            body.put("versionCode", installed);
        } catch (JSONException e) {
            // Wrapped so that callers handle a single failure type, IOException.
            throw new IOException(e);
        }
        // A reply without a data object leaves data null, which counts as no update.
        JSONObject data = AppCore.getInstance().request(context, PATH_UPDATE, body).optJSONObject("data");
        // Example with installed 42: a versionCode of 42, or a missing one (read as 0), returns
        // null, and so does 43 with an empty url; 43 with a url returns the data.
        if (data == null || data.optLong("versionCode", 0L) <= installed || data.optString("url").isEmpty()) {
            return null;
        }
        return data;
    }

    /**
     * Downloads url (absolute, or relative to the server) into dir/APK_NAME, through a part file
     * that replaces it only once complete.
     */
    public static File download(Context context, String url, File dir) throws IOException {
        // The trailing slash makes resolve treat the host setting as a directory, so a relative
        // url like "files/a.apk" is appended under it instead of replacing its last segment. An
        // absolute url passes through resolve unchanged.
        HttpUrl base = HttpUrl.parse(AppCore.getInstance().settings.getHost(context) + "/");
        // When the host setting does not parse, url must be absolute on its own; a null from
        // either branch ends in the IOException below.
        HttpUrl target = base == null ? HttpUrl.parse(url) : base.resolve(url);
        if (target == null) {
            throw new IOException("bad update url " + url);
        }
        Request.Builder builder = new Request.Builder().url(target);
        // builder.header replaces any earlier value of the same name, so each AuthManager header
        // is set exactly once.
        for (Map.Entry<String, String> header : AuthManager.getInstance().getHeaders(context, true).entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // Bytes go to update.apk.part first, so a failed or cut-off download never leaves a
        // partial file under the final name.
        File part = new File(dir, APK_NAME + ".part");
        File apk = new File(dir, APK_NAME);
        // execute blocks the calling thread; try-with-resources closes the response on every path,
        // including the throw below.
        try (Response response = OKHttpUtils.getIns().getClient().newCall(builder.build()).execute()) {
            ResponseBody responseBody = response.body();
            // A non-2xx status or a missing body aborts before the part file is opened.
            if (!response.isSuccessful() || responseBody == null) {
                throw new IOException("HTTP " + response.code() + " from " + target);
            }
            // FileOutputStream truncates any part file left from an earlier attempt, and both
            // streams are closed before the rename.
            try (InputStream in = responseBody.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
        // A false result becomes an IOException, so the task never reports an APK that is not in
        // place.
        if (!part.renameTo(apk)) {
            throw new IOException("cannot write " + apk);
        }
        return apk;
    }

    /**
     * One update check. Failures are logged and end the task; a cancelled task (interrupted, or
     * its scheduler's callback dropped) reports nothing.
     */
    public static final class FetchTask implements Runnable {
        public final FetchScheduler scheduler;
        public final Context context;

        public FetchTask(FetchScheduler scheduler, Context context) {
            this.scheduler = scheduler;
            this.context = context;
        }

        @Override
        public void run() {
            // Both are assigned only inside the try, and every failure path returns, so they are
            // always set when used below.
            File apk;
            String sign;
            try {
                // A null result means there is no newer version, and the task ends silently.
                JSONObject update = checkUpdate(context, installedVersion(context));
                if (update == null) {
                    return;
                }
                // The url may be relative; download resolves it against the server host.
                apk = download(context, update.optString("url"), context.getCacheDir());
                sign = update.optString("sign");
            } catch (IOException e) {
                // Only the message is logged, and nothing here retries.
                MLog.e(TAG, "update: " + e.getMessage());
                return;
            }
            // The field is read once into a local, so it cannot turn null between the check and
            // the call.
            AppCoreBase target = scheduler.callback;
            // An interrupted thread, as after Future.cancel(true), skips the report even though
            // the file is already downloaded.
            if (target != null && !Thread.currentThread().isInterrupted()) {
                target.notifyUpdate(apk, sign);
            }
        }
    }
}
