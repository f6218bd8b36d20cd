/*
 * Each constant names an interface; getMac reads that interface's address or, when there is no
 * six-byte one, derives six bytes from ANDROID_ID, and prints both the same way.
 */
package com.linklib.utils;

import android.content.Context;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A network interface of the device.
 */
public enum NetType {
    ETH("eth0");

    public final String ifName;

    NetType(String ifName) {
        this.ifName = ifName;
    }

    /**
     * The interface's MAC as "AA:BB:CC:DD:EE:FF". Where the interface has none, a locally
     * administered MAC made from the device's ANDROID_ID, so it stays the same for the device.
     */
    public String getMac(Context context) {
        byte[] hw = null;
        try {
            NetworkInterface ni = NetworkInterface.getByName(ifName);
            if (ni != null) {
                hw = ni.getHardwareAddress();
            }
        } catch (SocketException e) {
            hw = null;
        }
        // A lookup error or a missing interface leaves hw null and so takes the derived path too;
        // a null context or ANDROID_ID is hashed as an empty string.
        if (hw == null || hw.length != 6) {
            String id = context == null ? null
                    : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                hw = MessageDigest.getInstance("MD5").digest((id == null ? "" : id).getBytes(StandardCharsets.UTF_8));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            // Clears the multicast bit and sets the locally administered bit of the first byte,
            // e.g. 0xA7 becomes 0xA6; only the first six of the 16 digest bytes are printed.
            hw[0] = (byte) ((hw[0] & 0xFC) | 0x02);
        }
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (i > 0) {
                mac.append(':');
            }
            // & 0xFF turns a negative byte into 0 to 255 before formatting, so byte -1 prints as
            // FF rather than a sign-extended value.
            mac.append(String.format("%02X", hw[i] & 0xFF));
        }
        return mac.toString();
    }
}
