/*
 * Reads and writes the subtitle language chosen for each vod id through one shared instance. Its
 * prefs field starts null and is set and cleared from outside, and while it is null reads give
 * null and writes are dropped.
 */
package subtitle;

import android.content.SharedPreferences;

/**
 * The subtitle chosen per movie (by vod id), kept in the preferences MainActivity opens in onStart
 * and drops in execExDestroy. Without them nothing is read or written.
 */
public class SubtitlePrefs {
    /**
     * Key example: vod id 42 is stored under "subtitle_42".
     */
    public static final String KEY_PREFIX = "subtitle_";

    public static SubtitlePrefs instance;

    /**
     * Set from outside; null until then, and every access checks for it.
     */
    public SharedPreferences prefs;

    public static synchronized SubtitlePrefs getInstance() {
        if (instance == null) {
            instance = new SubtitlePrefs();
        }
        return instance;
    }

    /**
     * The stored choice for vodId, or null when there is none.
     */
    public String getSubtitle(int vodId) {
        // The field is copied to a local once, so the null check and the read use the same object
        // even if the field is cleared in between.
        SharedPreferences p = prefs;
        return p == null ? null : p.getString(KEY_PREFIX + vodId, null);
    }

    public void putSubtitle(int vodId, String subtitle) {
        SharedPreferences p = prefs;
        if (p != null) {
            // apply writes in the background, and a read right after it already sees the new
            // value.
            p.edit().putString(KEY_PREFIX + vodId, subtitle).apply();
        }
    }
}
