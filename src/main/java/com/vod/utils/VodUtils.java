/*
 * Maps a Locale to the catalogue's language code, using the default locale when none is given;
 * only Chinese is split further, by script and then by country.
 */
package com.vod.utils;

import java.util.Locale;

/**
 * Small catalogue helpers.
 */
public final class VodUtils {
    private VodUtils() {
    }

    /**
     * The language code of locale (the system's default locale for null) as the catalogue names
     * languages: "zh-TW" for traditional Chinese (script Hant, or Taiwan, Hong Kong, Macau),
     * "zh-CN" for other Chinese, else the bare language, e.g. "en".
     */
    public static String getSysLanguage(Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        if (!"zh".equals(language)) {
            return language;
        }
        String country = locale.getCountry();
        // For example zh_CN gives zh-CN, while zh_HK, zh_MO or any locale with the Hant script
        // gives zh-TW whatever its country.
        if ("Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
            return "zh-TW";
        }
        return "zh-CN";
    }
}
