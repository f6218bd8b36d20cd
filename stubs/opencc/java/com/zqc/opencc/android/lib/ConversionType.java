/*
 * Stand-in for the OpenCC Android library (com.zqc.opencc.android.lib), which is not served from a
 * registry: only the conversion the app uses. ChineseConverter hands the text on to opencc4j.
 */
package com.zqc.opencc.android.lib;

/**
 * The library's enum also holds other conversions, such as S2T.
 */
public enum ConversionType {
    /** traditional Chinese to simplified Chinese */
    T2S
}
