/*
 * Wraps the app's default SharedPreferences with getters and setters for the player's
 * hardware-decoding flags. Preference keys come from string resources, so each call resolves its
 * key through the context. The aspect ratio has no accessor; callers use preferences directly with
 * R.string.pref_key_aspect_ratio.
 */
package support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.timi.tv.s703.R;

/**
 * The player's stored choices: decoding in hardware (with the codec's auto-rotate and
 * resolution-change handling) and, under R.string.pref_key_aspect_ratio, the aspect ratio. Every
 * instance reads and writes the app's default preferences, so the page and the player view see the
 * same values.
 */
public final class PlayerSettings {
    public final Context context;
    public final SharedPreferences preferences;

    public PlayerSettings(Context context) {
        // The application context is kept, so a settings object that outlives an activity does not
        // hold that activity.
        this.context = context.getApplicationContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public boolean isHardwareDecode() {
        // All three flags default to false, so a fresh install uses software decoding.
        return preferences.getBoolean(context.getString(R.string.pref_key_using_media_codec), false);
    }

    public void setUseMediaCodec(boolean flag) {
        // apply writes in the background; other instances see the value at once because they share
        // the same preferences.
        preferences.edit().putBoolean(context.getString(R.string.pref_key_using_media_codec), flag).apply();
    }

    public boolean getMediaCodecAutoRotate() {
        return preferences.getBoolean(context.getString(R.string.pref_key_using_media_codec_auto_rotate), false);
    }

    public void setMediaCodecAutoRotate(boolean flag) {
        preferences.edit().putBoolean(context.getString(R.string.pref_key_using_media_codec_auto_rotate), flag).apply();
    }

    public boolean getMediaCodecHandleResolutionChange() {
        return preferences.getBoolean(context.getString(R.string.pref_key_media_codec_handle_resolution_change), false);
    }

    public void setMediaCodecHandleResolutionChange(boolean flag) {
        preferences.edit().putBoolean(context.getString(R.string.pref_key_media_codec_handle_resolution_change), flag).apply();
    }
}
