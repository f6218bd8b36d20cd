/*
 * Stand-in for the app's server (the inner host https://api.vod.example/api/app), used by tests and
 * the Robolectric run; it is not the real service. A small JSON-over-HTTP server on 127.0.0.1 with a
 * free port, built on the JDK's com.sun.net.httpserver. Account part: activation by device, account
 * state (unpaid by default), recharge (no code is valid) and token (paid devices only). Only a
 * test's own markPaid call makes a device paid; no request can. Catalogue part: see CatalogueApi;
 * update check and package: see UpdateApi.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final String BASE_PATH = "/api/app";

    public final Router router = new Router(BASE_PATH);
    public final AccountApi account = new AccountApi(this);
    public final UpdateApi update = new UpdateApi();
    public final CatalogueApi catalogue = new CatalogueApi();

    /** The VOD (image) host that activation names; null names this server's origin, which also serves as data host. */
    public volatile String vodHost;

    private HttpServer server;
    private ExecutorService executor;

    public StubServer() {
        account.register(router);
        update.register(router);
        catalogue.register(router);
    }

    /**
     * Starts on 127.0.0.1 with a free port; returns the base URL, e.g.
     * http://127.0.0.1:PORT/api/app.
     */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext(BASE_PATH, router);
        server.createContext(CatalogueApi.MEDIA_PATH, catalogue.media());
        server.createContext(UpdateApi.PACKAGE_PATH, update.packages());
        server.createContext("/", StubServer::serveRoot);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        return getBaseUrl();
    }

    /** The root answers, as a host's does (the app probes the VOD host there); any other unknown path is 404. */
    private static void serveRoot(HttpExchange exchange) throws IOException {
        boolean root = exchange.getRequestURI().getPath().equals("/");
        byte[] body = (root ? "stand-in server" : "no such path").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(root ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * http://127.0.0.1:PORT, where resource URLs (images, play URLs) are served.
     */
    public String getOrigin() {
        return "http://127.0.0.1:" + getPort();
    }

    public String getBaseUrl() {
        return getOrigin() + BASE_PATH;
    }

    /**
     * Marks the device with this MAC paid (any case, with or without ':' / '-').
     */
    public void markPaid(String mac) {
        account.markPaid(mac);
    }

    /**
     * Publishes a release newer than the app's own (1.1, code 2) as the latest, so that the
     * app's update check finds it.
     */
    public void publishUpdate() {
        update.publish("1.1", 2L);
    }
}
