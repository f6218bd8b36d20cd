/*
 * Part of the server stand-in (see StubServer): the app update check and the package it offers.
 * The stand-in holds the latest release as its own data: a version name, a version code and the
 * package file it serves at PACKAGE_PATH. By default the release is the app's own version (the
 * manifest's 1.0, code 1), so there is no update; publish makes a newer release the latest.
 *
 *   /update  {mac, versionName, versionCode}
 *            -> 0, data {versionName, versionCode, url}: the latest release, with url naming its
 *               package when it is newer than versionCode, else ""   (4 when versionName is missing)
 *   GET /download/update-NAME.apk -> the latest release's package (404 for any other name)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class UpdateApi {
    public static final String PACKAGE_PATH = "/download";

    private volatile Release latest = new Release("1.0", 1L);

    private static final class Release {
        final String versionName;
        final long versionCode;
        final String path;
        final byte[] file;

        Release(String versionName, long versionCode) {
            this.versionName = versionName;
            this.versionCode = versionCode;
            path = PACKAGE_PATH + "/update-" + versionName + ".apk";
            file = ("stand-in package " + versionName + " (" + versionCode + ")").getBytes(StandardCharsets.UTF_8);
        }
    }

    public void register(Router router) {
        router.add("/update", this::update);
    }

    /** Makes versionName / versionCode the latest release. */
    public void publish(String versionName, long versionCode) {
        latest = new Release(versionName, versionCode);
    }

    public HttpHandler packages() {
        return this::servePackage;
    }

    private JSONObject update(JSONObject params) throws JSONException {
        String versionName = params.optString("versionName");
        if (versionName.isEmpty()) {
            return Router.reply(AccountApi.BAD_REQUEST, "versionName missing", null);
        }
        Release release = latest;
        JSONObject data = new JSONObject();
        data.put("versionName", release.versionName);
        data.put("versionCode", release.versionCode);
        data.put("url", release.versionCode > params.optLong("versionCode", 0L) ? release.path : "");
        return Router.reply(AccountApi.OK, "ok", data);
    }

    private void servePackage(HttpExchange exchange) throws IOException {
        Release release = latest;
        boolean found = exchange.getRequestURI().getPath().equals(release.path);
        byte[] body = found ? release.file : ("no package " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", found ? "application/vnd.android.package-archive" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
