/*
 * Thin wrapper over android.util.Log whose d and i lines depend on a volatile flag; the flag
 * starts true, so they are printed until init reads FLAG_DEBUGGABLE, and e never checks it.
 */
package com.linklib.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The app's log: debug and info lines only in a debuggable build (once init has seen it), errors
 * always.
 */
public final class MLog {
    private static volatile boolean debug = true;

    private MLog() {
    }

    public static void init(Application application) {
        debug = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
