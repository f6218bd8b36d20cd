/*
 * Answers, for requests, whether the activated device holds a token, and builds their header map
 * from UsrInfo's token and, when asked, Dev's MAC and model, all read at the moment of the call.
 */
package auth;

import android.content.Context;

import com.linklib.data.Dev;
import com.linklib.data.UsrInfo;

import java.util.HashMap;
import java.util.Map;

import appcore.AppCore;

/**
 * The login as requests see it: whether the activated device holds a token, and the headers that
 * carry it (and, when asked, the device).
 */
public final class AuthManager {
    public static final String HEADER_AUTH = "Authorization";
    public static final String HEADER_MAC = "X-Dev-Mac";
    public static final String HEADER_MODEL = "X-Dev-Model";

    private static volatile AuthManager instance;

    /**
     * Double-checked locking on a volatile field: only the first callers take the lock, and the
     * inner check keeps two of them from making two instances.
     */
    public static AuthManager getInstance() {
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * True once the activated device got a token; the token may have expired since.
     */
    public boolean isLoggedIn() {
        return AppCore.getInstance().isActivated() && UsrInfo.Ins().getToken() != null;
    }

    public Map<String, String> getHeaders(Context context, boolean withDevice) {
        Map<String, String> headers = new HashMap<>();
        String token = UsrInfo.Ins().getToken();
        // With no token the Authorization header is left out, not sent empty; each call returns a
        // new map that the caller may change.
        if (token != null) {
            headers.put(HEADER_AUTH, "Bearer " + token);
        }
        if (withDevice) {
            headers.put(HEADER_MAC, Dev.Ins().getMac(context));
            headers.put(HEADER_MODEL, Dev.getInnerModel());
        }
        return headers;
    }
}
