/*
 * Holds a compiled expression that strips leading bracket tags from server titles.
 */
package support;

import java.util.regex.Pattern;

/**
 * Patterns applied to titles from the server.
 */
public final class TitlePatterns {
    /**
     * A title behind any number of leading bracket tags, e.g. "[HD]【4K】 Title"; the last group is
     * the title without them and without surrounding blanks. A title made only of tags stays whole.
     */
    public static final Pattern TITLE = Pattern.compile(
            "^\\s*(?:[\\[【(（][^\\]】)）]*[\\]】)）]\\s*)*(.+?)\\s*$");

    private TitlePatterns() {
    }
}
