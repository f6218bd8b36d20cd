/*
 * Part of the server stand-in (see StubServer): the app update check. The stand-in serves no
 * newer build, so the latest release it names is the one the request says the device runs.
 *
 *   /update  {mac, versionName, versionCode}
 *            -> 0, data {versionName, versionCode, url ""}     (4 when versionName is missing)
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateApi {
    public void register(Router router) {
        router.add("/update", this::update);
    }

    private JSONObject update(JSONObject params) throws JSONException {
        String versionName = params.optString("versionName");
        if (versionName.isEmpty()) {
            return Router.reply(AccountApi.BAD_REQUEST, "versionName missing", null);
        }
        JSONObject data = new JSONObject();
        data.put("versionName", versionName);
        data.put("versionCode", params.optLong("versionCode", 0L));
        data.put("url", "");
        return Router.reply(AccountApi.OK, "ok", data);
    }
}
