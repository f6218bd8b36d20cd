/*
 * Process-wide device facts behind a lazily made singleton: the model from the build, a hardware
 * name that stays "" until setHardware is called, and the MAC of the eth0 interface looked up on
 * first request and kept.
 */
package com.linklib.data;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.linklib.utils.NetType;

/**
 * The device: its model, the hardware name set at start, and the MAC it is known by (the
 * Ethernet one, read once).
 */
public final class Dev {
    private static volatile Dev ins;

    private volatile String hardware = "";
    private volatile String mac;

    public static Dev Ins() {
        if (ins == null) {
            synchronized (Dev.class) {
                if (ins == null) {
                    ins = new Dev();
                }
            }
        }
        return ins;
    }

    /**
     * The model the build names, or the device name when the model is empty.
     */
    public static String getInnerModel() {
        // Example: an empty Build.MODEL makes this return Build.DEVICE; any non-empty model is
        // returned as it is.
        return TextUtils.isEmpty(Build.MODEL) ? Build.DEVICE : Build.MODEL;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getHardware() {
        return hardware;
    }

    public String getMac(Context context) {
        // The first call resolves and caches the MAC; later calls return it even when given
        // another context.
        if (mac == null) {
            mac = NetType.ETH.getMac(context);
        }
        return mac;
    }
}
