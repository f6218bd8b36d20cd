/*
 * Per-host cache in a ConcurrentHashMap, read and written by lookup on OkHttp's threads; isOnline
 * decides whether an expired entry may be served without asking the system.
 */
package com.linklib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/**
 * DNS with a cache in front of Dns.SYSTEM: a fresh cached answer is used as it is; otherwise the
 * system resolves the name. The last good answer is kept for when the device is offline or the
 * system lookup fails.
 */
public class MHttpDns implements Dns {
    /**
     * Ten minutes: 10 * 60 * 1000 = 600000 ms.
     */
    public static final long TTL_MS = 10 * 60 * 1000L;

    private final Context context;
    private final Map<String, Entry> cache = new ConcurrentHashMap<>();

    public MHttpDns(Context context) {
        // Only the application context is kept, so passing an activity does not hold it; with
        // null, isOnline always answers true.
        this.context = context == null ? null : context.getApplicationContext();
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        Entry cached = cache.get(hostname);
        long now = System.currentTimeMillis();
        // Example: an entry stored at time t is served until t + 600000; after that it is served
        // only while no network is connected.
        if (cached != null && (now < cached.expires || !isOnline())) {
            return cached.addresses;
        }
        try {
            List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
            cache.put(hostname, new Entry(addresses, now + TTL_MS));
            return addresses;
        } catch (UnknownHostException e) {
            // An expired answer is returned rather than none; with no entry at all the lookup
            // error reaches OkHttp.
            if (cached != null) {
                return cached.addresses;
            }
            throw e;
        }
    }

    private boolean isOnline() {
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static final class Entry {
        public final List<InetAddress> addresses;
        public final long expires;

        public Entry(List<InetAddress> addresses, long expires) {
            this.addresses = addresses;
            this.expires = expires;
        }
    }
}
