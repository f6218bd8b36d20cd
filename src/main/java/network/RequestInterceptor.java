/*
 * For a host that HostUtil counts as the app's own, asks AuthManager for the login headers, copies
 * each one the request does not already carry, then proceeds with the rebuilt request.
 */
package network;

import com.linklib.utils.HostUtil;

import java.io.IOException;
import java.util.Map;

import appcore.AppCore;
import auth.AuthManager;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the login headers to requests for the app's own hosts, where the request has not set them
 * itself. Requests to other hosts pass unchanged.
 */
public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Checked before headers are fetched, so requests to other hosts never touch AuthManager.
        if (!HostUtil.Ins().isOwnHost(request.url().host())) {
            return chain.proceed(request);
        }
        Request.Builder builder = request.newBuilder();
        Map<String, String> headers = AuthManager.getInstance().getHeaders(AppCore.getInstance().getContext(), false);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // A header the caller already set wins over the interceptor's value.
            if (request.header(header.getKey()) == null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return chain.proceed(builder.build());
    }
}
