/*
 * Builds what Glide loads for a catalogue image. That is an absolute url string, or a GlideUrl
 * carrying the account headers when the image lives on one of the app's own hosts, plus the shared
 * request options.
 */
package images;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.linklib.utils.HostUtil;
import com.utils.AppMain;

import java.util.Map;

import auth.AuthManager;
import okhttp3.HttpUrl;

/**
 * Glide models and options for the catalogue's images.
 */
public final class ImageUrls {
    /**
     * RESOURCE keeps only the decoded, transformed image on disk, not the source data; dontAnimate
     * makes animated images load as static ones.
     */
    public static final RequestOptions OPTIONS = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .dontAnimate();

    private ImageUrls() {
    }

    /**
     * The model of an image url: a relative url is taken from the current vod host; an image of
     * the app's own hosts is fetched with the account's headers.
     */
    public static Object resolve(String url) {
        if (url == null || url.isEmpty()) {
            // Null and empty are passed through unchanged for Glide to handle.
            return url;
        }
        // Anything not starting with "http" (https included) is concatenated to the vod host with
        // no separator added, so exactly one slash must sit between them.
        String abs = url.startsWith("http") ? url : HostUtil.Ins().getCurVodHost() + url;
        HttpUrl parsed = HttpUrl.parse(abs);
        // Strings that do not parse, and foreign hosts, are loaded as plain strings without
        // headers.
        if (parsed == null || !HostUtil.Ins().isOwnHost(parsed.host())) {
            return abs;
        }
        Map<String, String> headers = AuthManager.getInstance().getHeaders(AppMain.ctx(), false);
        // With no headers there is nothing to attach, so the plain string is enough.
        if (headers.isEmpty()) {
            return abs;
        }
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.addHeader(e.getKey(), e.getValue());
        }
        return new GlideUrl(abs, builder.build());
    }
}
