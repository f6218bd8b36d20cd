/*
 * Holds the account state from the last server reply in a lazily made singleton; update overwrites
 * it, and all accessors synchronize on the instance, so none of them sees an update half done.
 */
package com.linklib.data;

import org.json.JSONObject;

/**
 * The account as the server last described it: paid or not, whether it must pay, and the token
 * with its expiry time (ms). An unpaid account holds no token.
 */
public final class UsrInfo {
    private static volatile UsrInfo ins;

    private boolean paid;
    private boolean needPay;
    private String token;
    private long expire;

    public static UsrInfo Ins() {
        if (ins == null) {
            synchronized (UsrInfo.class) {
                if (ins == null) {
                    ins = new UsrInfo();
                }
            }
        }
        return ins;
    }

    /**
     * Takes "paid", "needPay" (default: not paid) and, when present, "token" / "expire" from a
     * reply's data.
     */
    public synchronized void update(JSONObject data) {
        if (data == null) {
            data = new JSONObject();
        }
        paid = data.optBoolean("paid", false);
        // needPay defaults to the opposite of paid: {"paid":true} gives needPay false, while an
        // empty or null data gives paid false, needPay true and clears the token.
        needPay = data.optBoolean("needPay", !paid);
        if (data.has("token")) {
            token = data.optString("token");
            expire = data.optLong("expire", 0L);
        } else if (!paid) {
            token = null;
            expire = 0L;
        }
    }

    public synchronized boolean isNeedPay() {
        return needPay;
    }

    /**
     * True when there is no token or its expiry time has passed.
     */
    public synchronized boolean tokenExpired() {
        // Expiry defaults to 0 when a reply gives a token without "expire", so such a token counts
        // as expired at once.
        return token == null || System.currentTimeMillis() >= expire;
    }

    public synchronized String getToken() {
        return token;
    }

    public synchronized long getExpire() {
        return expire;
    }
}
