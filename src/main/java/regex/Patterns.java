/*
 * Holds the compiled regular expression that TextConverter uses to find the Chinese numeral runs
 * it turns into digits.
 */
package regex;

import java.util.regex.Pattern;

/**
 * Patterns of the voice text.
 */
public final class Patterns {
    /**
     * A run of Chinese numerals that stands for a number: after "第" ("第三集"), before a unit of
     * time or of a series ("三十秒", "二季"), or at the end of the text ("熊出没三"). Runs inside a
     * word ("一路向西", "千与千寻") are left alone.
     */
    public static final Pattern CONVERTIBLE_TEXT = Pattern.compile(
            "(?<=第)[零〇一二两三四五六七八九十百千万]+|[零〇一二两三四五六七八九十百千万]+(?=[秒分集季部]|$)");

    /**
     * Private, so the class holds only constants.
     */
    private Patterns() {
    }
}
