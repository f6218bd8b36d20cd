/*
 * Part of the server stand-in (see StubServer): the account endpoints. Devices are known by MAC
 * (compared without case or separators). A device is unpaid until a test calls markPaid; no
 * recharge code is valid, so recharge always refuses; a token is given to a paid device only.
 *
 * Every request carries "mac". Replies are {"code", "msg", "data"}:
 *   /activate  {mac, model, hardware, devType, appId, appKey, contentTag}
 *              -> 0, data {activated: true, vodHost, dataHost}   (the server's vodHost setting, or its
 *                 origin; the data host is its origin)
 *   /account   {mac} -> 0, data {paid, needPay}            (1 when not activated)
 *   /recharge  {mac, code, password} -> 2 "invalid recharge code", data {paid, needPay}
 *   /token     {mac} -> paid: 0, data {paid, needPay, token, expire (ms)}
 *                       unpaid: 3 "payment required", data {paid: false, needPay: true}
 *   missing mac (or recharge code / password) -> 4
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountApi {
    public static final int OK = 0;
    public static final int NOT_ACTIVATED = 1;
    public static final int BAD_CODE = 2;
    public static final int NEED_PAY = 3;
    public static final int BAD_REQUEST = 4;
    public static final long TOKEN_LIFE_MS = 2 * 60 * 60 * 1000L;

    private static final class Device {
        boolean activated;
        boolean paid;
        String token;
        long expire;
    }

    private final StubServer server;
    private final Map<String, Device> devices = new ConcurrentHashMap<>();

    public AccountApi(StubServer server) {
        this.server = server;
    }

    public void register(Router router) {
        router.add("/activate", this::activate);
        router.add("/account", this::account);
        router.add("/recharge", this::recharge);
        router.add("/token", this::token);
        router.setTokenCheck(this::isValidToken);
    }

    /** Whether token is one this stand-in gave a paid device and that has not expired. */
    public boolean isValidToken(String token) {
        long now = System.currentTimeMillis();
        for (Device device : devices.values()) {
            synchronized (device) {
                if (device.paid && token.equals(device.token) && now < device.expire) {
                    return true;
                }
            }
        }
        return false;
    }

    public void markPaid(String mac) {
        Device device = devices.computeIfAbsent(key(mac), k -> new Device());
        synchronized (device) {
            device.paid = true;
        }
    }

    private static String key(String mac) {
        return mac == null ? "" : mac.replace(":", "").replace("-", "").toLowerCase(Locale.ROOT);
    }

    private static JSONObject state(Device device) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("paid", device.paid);
        data.put("needPay", !device.paid);
        return data;
    }

    private JSONObject activate(JSONObject params) throws JSONException {
        String mac = key(params.optString("mac"));
        if (mac.isEmpty()) {
            return Router.reply(BAD_REQUEST, "mac missing", null);
        }
        Device device = devices.computeIfAbsent(mac, k -> new Device());
        synchronized (device) {
            device.activated = true;
        }
        JSONObject data = new JSONObject();
        data.put("activated", true);
        data.put("vodHost", server.vodHost != null ? server.vodHost : server.getOrigin());
        data.put("dataHost", server.getOrigin());
        return Router.reply(OK, "activated", data);
    }

    /**
     * The activated device of the request, or null.
     */
    private Device activated(JSONObject params) {
        Device device = devices.get(key(params.optString("mac")));
        if (device == null) {
            return null;
        }
        synchronized (device) {
            return device.activated ? device : null;
        }
    }

    private JSONObject account(JSONObject params) throws JSONException {
        Device device = activated(params);
        if (device == null) {
            return Router.reply(NOT_ACTIVATED, "device not activated", null);
        }
        synchronized (device) {
            return Router.reply(OK, device.paid ? "ok" : "payment required", state(device));
        }
    }

    private JSONObject recharge(JSONObject params) throws JSONException {
        Device device = activated(params);
        if (device == null) {
            return Router.reply(NOT_ACTIVATED, "device not activated", null);
        }
        if (params.optString("code").isEmpty() || params.optString("password").isEmpty()) {
            return Router.reply(BAD_REQUEST, "code and password required", null);
        }
        synchronized (device) {
            return Router.reply(BAD_CODE, "invalid recharge code", state(device));
        }
    }

    private JSONObject token(JSONObject params) throws JSONException {
        Device device = activated(params);
        if (device == null) {
            return Router.reply(NOT_ACTIVATED, "device not activated", null);
        }
        synchronized (device) {
            if (!device.paid) {
                return Router.reply(NEED_PAY, "payment required", state(device));
            }
            long now = System.currentTimeMillis();
            if (device.token == null || now >= device.expire) {
                device.token = UUID.randomUUID().toString();
                device.expire = now + TOKEN_LIFE_MS;
            }
            JSONObject data = state(device);
            data.put("token", device.token);
            data.put("expire", device.expire);
            return Router.reply(OK, "ok", data);
        }
    }
}
