/*
 * Typed get and save over one private preferences file of AppMain.ctx(), looked up again on each
 * call; saves use apply, so the new value is readable at once while the disk write happens later.
 */
package com.linklib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.utils.AppMain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's key-value settings, kept in the shared preferences file "app_adapter" of the
 * application context (AppMain.ctx()). Objects are stored Java-serialized (Base64 text); an entry
 * that cannot be read back counts as missing.
 */
public final class AppAdapter {
    public static final String PREFS_NAME = "app_adapter";

    private static volatile AppAdapter ins;

    public static AppAdapter getInstance() {
        if (ins == null) {
            synchronized (AppAdapter.class) {
                if (ins == null) {
                    ins = new AppAdapter();
                }
            }
        }
        return ins;
    }

    private SharedPreferences prefs() {
        return AppMain.ctx().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The int under key; 0 when there is none.
     */
    public int getInt(String key) {
        // A stored 0 and a missing key both read as 0.
        return prefs().getInt(key, 0);
    }

    public void saveInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public boolean getB(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void saveB(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * The string under key; null when there is none.
     */
    public String getStr(String key) {
        return prefs().getString(key, null);
    }

    public void saveStr(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * The object saved under key with saveObj; null when there is none.
     */
    public Object getObj(String key) {
        // The caller casts the result; a stored object of another type fails there, not here.
        String text = prefs().getString(key, null);
        if (text == null) {
            return null;
        }
        // The flags match the NO_WRAP encoding of saveObj; bad Base64 raises
        // IllegalArgumentException, a corrupt stream IOException and a class no longer present
        // ClassNotFoundException, all caught below.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Saves value (which must be Serializable, as the lists the app keeps are); null removes the
     * entry.
     */
    public void saveObj(String key, Object value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A value that is not Serializable raises NotSerializableException, an IOException, which
        // is rethrown as IllegalArgumentException naming the key.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalArgumentException("not serializable: " + key, e);
        }
        // toByteArray runs only after the try has closed and so flushed the object stream; reading
        // the bytes inside it could miss buffered data.
        prefs().edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
    }
}
