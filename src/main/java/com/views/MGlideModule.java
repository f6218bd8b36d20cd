/*
 * Plugs OkHttp into Glide for GlideUrl to InputStream loads and keeps the request headers and
 * pause state in static fields. refresh() registers a new OkHttpLoader when httpClient changes and
 * applies paused; Glide then asks the loader for an OkHttpFetcher per request, which builds the
 * OkHttp request from the url's headers plus the shared headers map that ActListener replaces on
 * each token. Fetchers read headers once when they start, so a later token affects only later
 * loads.
 */
package com.views;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.linklib.listeners.OnSimpleActListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import auth.AuthManager;
import core.AppCoreBase;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Glide's image loading through the app's OkHttp client. MainActivity builds httpClient (with the
 * app's DNS and request interceptor); refresh() registers it with Glide for http(s) images, and
 * every image request carries headers (the login and device headers since the last token).
 * Glide's app-wide requests are paused while paused is set.
 */
public class MGlideModule {
    public static OkHttpClient httpClient;
    public static AppCoreBase core;
    public static Context appContext;
    /**
     * The loader last registered; refresh compares its client by identity so the same client is
     * not registered again.
     */
    public static OkHttpLoader loader;
    public static boolean paused;
    /**
     * ActListener replaces this map as a whole rather than editing it; null adds no extra headers.
     */
    public static ArrayMap<String, String> headers;

    /**
     * Registers a loader for the current httpClient with Glide (once per client) and pauses or
     * resumes Glide's app-wide requests as paused says. Without appContext nothing happens. Main
     * thread only.
     */
    public static synchronized void refresh() {
        Context context = appContext;
        if (context == null) {
            return;
        }
        OkHttpClient client = httpClient;
        // A null client leaves any earlier loader in place; a new client instance, even one built
        // the same way, gets a new loader.
        if (client != null && (loader == null || loader.client != client)) {
            loader = new OkHttpLoader(client);
            // replace drops Glide's other GlideUrl loaders, so every GlideUrl image goes through
            // this client.
            Glide.get(context).getRegistry().replace(GlideUrl.class, InputStream.class, loader);
        }
        // Glide.with on the app context gives the application-wide RequestManager, so pausing here
        // holds all requests tied to it.
        RequestManager requests = Glide.with(context);
        if (paused) {
            requests.pauseRequests();
        } else {
            requests.resumeRequests();
        }
    }

    /**
     * Loads GlideUrls with one OkHttp client; serves as its own factory.
     */
    public static final class OkHttpLoader implements ModelLoader<GlideUrl, InputStream>,
            ModelLoaderFactory<GlideUrl, InputStream> {
        public final OkHttpClient client;

        public OkHttpLoader(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height,
                                                   @NonNull Options options) {
            // The GlideUrl itself is the cache key of the load.
            return new LoadData<>(url, new OkHttpFetcher(client, url));
        }

        @Override
        public boolean handles(@NonNull GlideUrl url) {
            // Accepts every GlideUrl, so no model falls back to another loader.
            return true;
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return this;
        }

        /**
         * The client is shared with the app, so nothing is closed here.
         */
        @Override
        public void teardown() {
        }
    }

    /**
     * One image download: the url's own headers, then the module's headers, then an asynchronous
     * call. A status other than 2xx fails the load with HttpException.
     */
    public static final class OkHttpFetcher implements DataFetcher<InputStream>, Callback {
        public final OkHttpClient client;
        public final GlideUrl url;
        public DataCallback<? super InputStream> callback;
        public volatile Call call;
        public InputStream stream;
        public ResponseBody body;

        public OkHttpFetcher(OkHttpClient client, GlideUrl url) {
            this.client = client;
            this.url = url;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            Request.Builder builder = new Request.Builder().url(url.toStringUrl());
            for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
                // addHeader keeps repeated names from the url's headers.
                builder.addHeader(header.getKey(), header.getValue());
            }
            ArrayMap<String, String> extra = headers;
            if (extra != null) {
                for (Map.Entry<String, String> header : extra.entrySet()) {
                    // header() replaces same-named values, so the module's headers win over the
                    // url's own for the same name.
                    builder.header(header.getKey(), header.getValue());
                }
            }
            // The callback is stored before enqueue because the response can arrive on an OkHttp
            // thread right after.
            this.callback = callback;
            call = client.newCall(builder.build());
            call.enqueue(this);
        }

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            // A cancelled call also ends here with its IOException.
            callback.onLoadFailed(e);
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) {
            // body is kept even on failure so cleanup can close it.
            body = response.body();
            if (response.isSuccessful() && body != null) {
                // Wraps the stream with the declared length so Glide can tell a truncated
                // download.
                stream = ContentLengthInputStream.obtain(body.byteStream(), body.contentLength());
                callback.onDataReady(stream);
            } else {
                // Example: a 404 fails the load with HttpException carrying the message and code
                // 404.
                callback.onLoadFailed(new HttpException(response.message(), response.code()));
            }
        }

        @Override
        public void cleanup() {
            // Glide calls cleanup after the load whatever its outcome; stream and body may each
            // still be null.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
                // Closing a finished download's stream has nothing left to report.
            }
            if (body != null) {
                body.close();
            }
        }

        @Override
        public void cancel() {
            // Reads the volatile field once, since cancel may run on another thread than loadData.
            Call current = call;
            if (current != null) {
                current.cancel();
            }
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }

    /**
     * Listens to the app core: with each new token the image requests take the login and device
     * headers. context is the one to read the device with; null means appContext.
     */
    public static final class ActListener extends OnSimpleActListener {
        public final Context context;

        public ActListener(Context context) {
            this.context = context;
        }

        @Override
        public void onToken() {
            Context ctx = context != null ? context : appContext;
            // A new map is filled and then published in one assignment, so a fetcher starting
            // meanwhile sees the old map or the full new one.
            ArrayMap<String, String> next = new ArrayMap<>();
            next.putAll(AuthManager.getInstance().getHeaders(ctx, true));
            headers = next;
        }
    }
}
