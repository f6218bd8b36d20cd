/*
 * Part of the server stand-in (see StubServer): dispatches a request by its path under the base
 * path to the route registered for it. A route gets the request's parameters as one JSON object
 * (query parameters, then the fields of a JSON body) and returns the reply
 * {"code": 0 or an error code, "msg": text, "data": {...}}, sent as HTTP 200. An unknown path is
 * HTTP 404 and a body that is no JSON object HTTP 400, each with the same reply shape. A paid route answers
 * "payment required" (code 3) unless the request carries a token the account part gave out and that is still valid.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public final class Router implements HttpHandler {
    public interface Route {
        JSONObject handle(JSONObject params) throws JSONException;
    }

    private final String basePath;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Route> paidRoutes = new ConcurrentHashMap<>();
    private Predicate<String> tokenCheck = token -> false;

    public Router(String basePath) {
        this.basePath = basePath;
    }

    public void add(String path, Route route) {
        routes.put(path, route);
    }

    /** A route for paid devices: it runs only for a request whose "Authorization: Bearer" token passes the check. */
    public void addPaid(String path, Route route) {
        paidRoutes.put(path, route);
    }

    public void setTokenCheck(Predicate<String> tokenCheck) {
        this.tokenCheck = tokenCheck;
    }

    public static JSONObject reply(int code, String msg, JSONObject data) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data == null ? new JSONObject() : data);
        return reply;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status;
        JSONObject reply;
        try {
            String path = exchange.getRequestURI().getPath().substring(basePath.length());
            Route route = routes.get(path);
            if (route == null && paidRoutes.containsKey(path)) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                route = auth != null && auth.startsWith("Bearer ") && tokenCheck.test(auth.substring(7))
                        ? paidRoutes.get(path) : params -> reply(AccountApi.NEED_PAY, "payment required", null);
            }
            if (route == null) {
                status = 404;
                reply = reply(404, "no such path: " + path, null);
            } else {
                JSONObject params;
                try {
                    params = params(exchange);
                } catch (JSONException e) {
                    params = null;
                }
                if (params == null) {
                    status = 400;
                    reply = reply(400, "body is no JSON object", null);
                } else {
                    status = 200;
                    reply = route.handle(params);
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject params(HttpExchange exchange) throws IOException, JSONException {
        JSONObject params = new JSONObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(name, value);
            }
        }
        String body = read(exchange.getRequestBody()).trim();
        if (!body.isEmpty()) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.get(key));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
