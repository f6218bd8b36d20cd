/*
 * Stateless static helpers: the handler ones do nothing with a null handler and always set arg2 to
 * 0, and the rest query the system (package, Wi-Fi, network interfaces) or start activities with
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.linklib.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Small helpers: handler messages, version name, Wi-Fi level, the device's IP address, starting
 * another app and installing an APK. A null handler takes no message.
 */
public final class Utils {
    /**
     * Receives the device's IP address.
     */
    public interface IPInfoCallback {
        void onIpInfo(String ip);
    }

    public static final String APK_MIME = "application/vnd.android.package-archive";

    private Utils() {
    }

    public static void sendMsg(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public static void sendMsg(Handler handler, int what, long delayMillis) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    public static void removeMsg(Handler handler, int what) {
        if (handler != null) {
            // Removes every pending message with this what, delayed ones included.
            handler.removeMessages(what);
        }
    }

    /**
     * Takes arg1 before what, the reverse of Message.obtain's order; arg2 is always 0.
     */
    public static void sendMsgArg1(Handler handler, int arg1, int what) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, arg1, 0));
        }
    }

    public static void sendMsgArg1(Handler handler, int arg1, int what, long delayMillis) {
        if (handler != null) {
            handler.sendMessageDelayed(Message.obtain(handler, what, arg1, 0), delayMillis);
        }
    }

    /**
     * The app's version name, or "" when the package cannot be read.
     */
    public static String getVerName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null in the package info, so null is turned into "" like a
            // missing package.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The Wi-Fi signal as a level from 0 to levels - 1; 0 when Wi-Fi is off.
     */
    public static int getWifiSingleLevel(Context context, int levels) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null || !wifi.isWifiEnabled()) {
            return 0;
        }
        WifiInfo info = wifi.getConnectionInfo();
        if (info == null) {
            return 0;
        }
        // With levels 5 the result lies in 0 to 4, a higher RSSI giving a higher level.
        return WifiManager.calculateSignalLevel(info.getRssi(), levels);
    }

    /**
     * Gives callback the device's IPv4 address (a site-local one first), or "" when it has none.
     */
    public static void fetchIpInfo(IPInfoCallback callback) {
        // Runs synchronously on the caller's thread and calls callback exactly once, before
        // returning.
        String found = "";
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // The first IPv4 of an up, non-loopback interface is kept; a later
                    // non-site-local one does not replace it, but the first site-local one
                    // replaces it and is delivered at once.
                    if (address instanceof Inet4Address && (found.isEmpty() || address.isSiteLocalAddress())) {
                        found = address.getHostAddress();
                        if (address.isSiteLocalAddress()) {
                            callback.onIpInfo(found);
                            return;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // An interface error drops any address already found, so the callback gets "".
            found = "";
        }
        callback.onIpInfo(found);
    }

    /**
     * Starts the activity cls of package pkg; false when it cannot be started.
     */
    public static boolean startApp(Context context, String pkg, String cls) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(pkg, cls);
        // Needed because context may be an application or service context, which can start an
        // activity only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            // Covers a missing package or class and an activity that is not exported or needs a
            // permission.
            return false;
        }
    }

    /**
     * Opens the package installer on apk, shared through the FileProvider of authority.
     */
    public static void installAPKF(Context context, String authority, File apk) {
        // Throws IllegalArgumentException when authority is no declared FileProvider or apk lies
        // outside its configured paths; the exception is not caught here.
        Uri uri = FileProvider.getUriForFile(context, authority, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME);
        // The read grant lets the installer open the content URI; NEW_TASK lets a non-activity
        // context start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
