/*
 * Formats whole seconds as the clock text of the player panel.
 */
package support;

import java.util.Locale;

/**
 * Play times as the player panel shows them.
 */
public final class TimeText {
    private TimeText() {
    }

    /**
     * Whole seconds as "mm:ss", or "h:mm:ss" from one hour on; negative values count as 0.
     * Example: 75 gives "01:15" and 3725 gives "1:02:05".
     */
    public static String format(int seconds) {
        int total = Math.max(0, seconds);
        int hours = total / 3600;
        // The remainder is taken before dividing, so minutes stay between 0 and 59 when hours are
        // shown.
        int minutes = (total % 3600) / 60;
        int secs = total % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
