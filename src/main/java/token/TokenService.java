/*
 * Calls AppCore's request on the token path and copies the reply's data into UsrInfo. An
 * ApiException with the need-pay code is handled as an answer: its data goes into UsrInfo and its
 * message is returned. Any other failure is passed on to the caller.
 */
package token;

import android.content.Context;

import com.linklib.data.UsrInfo;

import java.io.IOException;

import appcore.AppCore;
import core.ApiException;

/**
 * Client of the token endpoint. A paid device's token lands in UsrInfo; for an unpaid one the
 * server refuses with CODE_NEED_PAY and UsrInfo is left in the need-pay state.
 */
public final class TokenService {
    public static final String PATH_TOKEN = "/token";
    public static final int CODE_NEED_PAY = 3;

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance.
     */
    private static volatile TokenService instance;

    public static TokenService getInstance() {
        if (instance == null) {
            synchronized (TokenService.class) {
                if (instance == null) {
                    instance = new TokenService();
                }
            }
        }
        return instance;
    }

    /**
     * Asks for a token and returns the server's message. Any refusal other than need-pay, and any
     * transport failure, is thrown.
     */
    public String requestToken(Context context) throws IOException {
        try {
            // The request runs on the calling thread, so callers such as TokenTask have to run off
            // the main thread.
            org.json.JSONObject reply = AppCore.getInstance().request(context, PATH_TOKEN, null);
            // A reply without a "data" object passes null to update.
            UsrInfo.Ins().update(reply.optJSONObject("data"));
            return reply.optString("msg");
        } catch (ApiException e) {
            // Only the need-pay code is turned into a normal return; every other ApiException is
            // rethrown unchanged.
            if (e.code != CODE_NEED_PAY) {
                throw e;
            }
            UsrInfo.Ins().update(e.data);
            return e.getMessage();
        }
    }
}
