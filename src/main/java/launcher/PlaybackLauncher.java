/*
 * Turns navigation requests into broadcasts limited to the app's own package. Each start method
 * sends a fixed action string through sendAction. launch and startReplay both forward to
 * startPlayback, so all three open the same page. dpToPx reads the system display metrics and
 * needs no context.
 */
package launcher;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

/**
 * The app's navigation helper. textindex.Dictionary keeps an instance as its source and reads
 * nothing from it; the navigation members come with the pages that call them.
 */
public final class PlaybackLauncher {

    /**
     * Sends action (an "action.op.*" navigation) to the app's own receiver, MainActivity's.
     */
    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(action);
        // setPackage restricts delivery to receivers inside this app, so no other app receives the
        // navigation.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Opens the live TV page.
     */
    public static void startLive(Context context) {
        sendAction(context, "action.op.live");
    }

    /**
     * Opens the catch-up (playback) page.
     */
    public static void startPlayback(Context context) {
        sendAction(context, "action.op.playback");
    }

    /**
     * Opens the search page.
     */
    public static void startSearch(Context context) {
        sendAction(context, "action.op.search");
    }

    /**
     * The login page's way out without an account: the catch-up (playback) page.
     */
    public static void launch(Context context) {
        startPlayback(context);
    }

    /**
     * dp in px on the device's screen, rounded to the nearest pixel.
     */
    public static int dpToPx(float dp) {
        // Example: at density 1.5, 13 dp is 19.5 px and rounds to 20.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Opens the catch-up (replay) page: the voice command "回看".
     */
    public static void startReplay(Context context) {
        // Replay and playback are the same page, so this only forwards.
        startPlayback(context);
    }
}
