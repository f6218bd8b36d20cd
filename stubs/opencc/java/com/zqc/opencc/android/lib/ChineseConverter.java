/*
 * Stand-in for the OpenCC Android library (com.zqc.opencc.android.lib), which is not served from a
 * registry and needs a native library. The conversion is handed on to opencc4j
 * (com.github.houbb:opencc4j), a pure-Java OpenCC; the context is not needed for it.
 */
package com.zqc.opencc.android.lib;

import android.content.Context;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public final class ChineseConverter {
    private ChineseConverter() {
    }

    public static String convert(String text, ConversionType type, Context context) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        switch (type) {
            case T2S:
                return ZhConverterUtil.toSimple(text);
            default:
                throw new IllegalArgumentException("unsupported conversion " + type);
        }
    }
}
