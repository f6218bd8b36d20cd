/*
 * Volatile host settings shared app-wide: setHosts and setImgHostOk write them, the getters choose
 * among them, and isOwnHost compares a bare host name with both.
 */
package com.linklib.utils;

import okhttp3.HttpUrl;

/**
 * The hosts the app's resources come from: the VOD host (images, play URLs) and the data host
 * (live data, logos), as activation named them. While the image host is found not to answer,
 * the data host stands in for the VOD host.
 */
public final class HostUtil {
    private static volatile HostUtil ins;

    private volatile String vodHost = "";
    private volatile String dataHost = "";
    private volatile boolean imgHostOk = true;

    public static HostUtil Ins() {
        if (ins == null) {
            synchronized (HostUtil.class) {
                if (ins == null) {
                    ins = new HostUtil();
                }
            }
        }
        return ins;
    }

    /**
     * scheme://host[:port] of url, or "" when it is no http(s) URL.
     */
    public static String originOf(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            return "";
        }
        String origin = parsed.scheme() + "://" + parsed.host();
        return parsed.port() == HttpUrl.defaultPort(parsed.scheme()) ? origin : origin + ":" + parsed.port();
    }

    public void setHosts(String vodHost, String dataHost) {
        this.vodHost = vodHost;
        this.dataHost = dataHost;
    }

    public void setImgHostOk(boolean imgHostOk) {
        this.imgHostOk = imgHostOk;
    }

    public String getCurVodHost() {
        // The data host is used instead only when the image host is marked down and a data host is
        // set; with dataHost "" the VOD host is returned even while it is down.
        return imgHostOk || dataHost.isEmpty() ? vodHost : dataHost;
    }

    public String getCurDataHost() {
        return dataHost;
    }

    /**
     * True when host is the VOD or the data host.
     */
    public boolean isOwnHost(String host) {
        HttpUrl vod = HttpUrl.parse(vodHost);
        HttpUrl data = HttpUrl.parse(dataHost);
        // Each call parses the stored hosts; one that does not parse, such as "", never matches,
        // and only host names are compared, so ports play no part.
        return (vod != null && vod.host().equals(host)) || (data != null && data.host().equals(host));
    }
}
