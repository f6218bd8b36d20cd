/*
 * Checks that getSysLanguage maps the Taiwan and Hong Kong Chinese locales to "zh-TW", mainland
 * Chinese to "zh-CN", and US English to just "en".
 */
package com.vod.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class VodUtilsTest {
    @Test
    public void sysLanguageTellsTraditionalFromSimplifiedChinese() {
        assertEquals("zh-TW", VodUtils.getSysLanguage(Locale.TRADITIONAL_CHINESE));
        assertEquals("zh-TW", VodUtils.getSysLanguage(new Locale("zh", "HK")));
        assertEquals("zh-CN", VodUtils.getSysLanguage(Locale.SIMPLIFIED_CHINESE));
        assertEquals("en", VodUtils.getSysLanguage(Locale.US));
    }
}
