/*
 * Counts launches per stats code: when AppConfig.current() exists and is enabled, init stores the
 * "tracker" preferences counter for that code plus one and logs it; otherwise nothing is written
 * or logged.
 */
package appcore;

import android.app.Application;
import android.content.SharedPreferences;

import com.linklib.utils.MLog;

import config.AppConfig;

/**
 * Usage tracking kept on the device: counts the app's launches per stats code when the loaded
 * AppConfig enables it.
 */
public class Tracker {
    public static final String PREFS = "tracker";

    public void init(Application application) {
        AppConfig cfg = AppConfig.current();
        if (cfg == null || !cfg.enabled) {
            return;
        }
        SharedPreferences prefs = application.getSharedPreferences(PREFS, 0);
        // Each stats code has its own key; a first launch reads the default 0 and stores 1.
        String key = "launches_" + cfg.statsCode;
        int launches = prefs.getInt(key, 0) + 1;
        prefs.edit().putInt(key, launches).apply();
        MLog.i(cfg.logTag, "launch " + launches + " (" + cfg.statsCode + ")");
    }
}
