/*
 * Test harness that clears process-wide singletons, starts a StubServer and writes its base URL
 * into the app's conf file, then builds MainActivity under Robolectric and waits for the first
 * page. Tests then drive the app with key, which sends remote key events and moves focus for D-pad
 * keys the app leaves unhandled. idle and waitFor advance the main looper in 50 ms steps, with
 * short real sleeps between steps so that other threads can progress. stop tears down the activity
 * and the server, then clears the singletons again so the next test starts clean.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import base.BaseFragment;

import com.bumptech.glide.Glide;
import com.linklib.data.Dev;
import com.renbevia.MainActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Starts the server stand-in and MainActivity under Robolectric, and drives it with remote keys. */
public final class AppDriver {
    /**
     * resetSingletons clears the static fields of their own type in these classes. A class that is
     * not listed keeps its static instance from one test to the next.
     */
    private static final Class<?>[] SINGLETONS = {
            appcore.AppCore.class, auth.AuthManager.class, config.EventBus.class, fetch.FetchScheduler.class,
            subtitle.SubtitlePrefs.class, subtitles.SubtitleLoader.class, token.TokenService.class,
            app.vod.tag.MovieTagHelper.class, app.data.HomeDataHelper.class, com.vod.helpers.KindHelper.class,
            com.vod.db.cls.VodTagDBMgr.class, com.linklib.data.Dev.class, com.linklib.data.UsrInfo.class,
            com.linklib.utils.AppAdapter.class, com.linklib.utils.HostUtil.class, com.linklib.utils.OKHttpUtils.class};

    public final StubServer server;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private AppDriver(StubServer server, ActivityController<MainActivity> controller) {
        this.server = server;
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Starts the app against a fresh stand-in; a paid device (marked by this call) ends on the home page. */
    public static AppDriver start(boolean paid) throws IOException {
        return start(paid, server -> { });
    }

    /** As start(paid), with prepare's own calls made on the stand-in before the app starts. */
    public static AppDriver start(boolean paid, Consumer<StubServer> prepare) throws IOException {
        // Singletons are cleared before the server and the activity exist, so no instance built in
        // an earlier test is reused.
        resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = startServer();
        if (paid) {
            // The MAC comes from Dev before the app starts, so the server already counts that
            // device as paid when the app first asks.
            server.markPaid(Dev.Ins().getMac(app));
        }
        // prepare runs after marking and before the activity is built, so the app's first requests
        // already see its changes to the server (for example the vodHost in ImageHostProbeTest).
        prepare.accept(server);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        AppDriver driver = new AppDriver(server, Robolectric.buildActivity(MainActivity.class).setup());
        // A paid device must get past LoginFragment; for an unpaid one, any page, the login page
        // included, is enough.
        driver.waitFor(() -> paid ? !(driver.page() instanceof app.ui.LoginFragment) : driver.page() != null);
        return driver;
    }

    /** Starts a fresh server stand-in and points the app at it with the conf file. */
    public static StubServer startServer() throws IOException {
        StubServer server = new StubServer();
        String base = server.start();
        try (FileWriter conf = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "conf"))) {
            conf.write("host=" + base + "\n");
        }
        return server;
    }

    public BaseFragment page() {
        return activity.getLastFragment();
    }

    public void key(int keyCode) {
        press(activity, keyCode);
        idle();
    }

    /** A remote key on an activity: what the activity leaves unhandled moves the focus, as the window does. */
    public static void press(Activity activity, int keyCode) {
        press(activity::dispatchKeyEvent, activity.getWindow().getDecorView(), keyCode);
    }

    /** A remote key on a window (an activity's, a dialog's or a popup's): target takes it, root holds its views. */
    public static void press(Predicate<KeyEvent> target, View root, int keyCode) {
        // Focus moves only when the target reports the down event as unhandled. The up event is
        // sent in every case, so even a handled key sees a full press.
        if (!target.test(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
            // Each D-pad key maps to a focus direction; any other key maps to 0, which moves
            // nothing.
            int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                    : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                    : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                    : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
            View focused = root.findFocus();
            // With no focused view, or no view in that direction, focus stays where it was.
            View next = direction == 0 || focused == null ? null : focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        target.test(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Runs the main looper, letting background work finish and delayed messages come due. */
    public void idle() {
        // Ten rounds of 50 ms of looper time with 20 ms real sleeps: 500 ms of looper time in at
        // least 200 ms of real time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pause();
        }
    }

    public void waitFor(BooleanSupplier condition) {
        // At most 250 rounds, that is 12.5 s of looper time and at least 5 s of sleeping. The
        // condition is tested after the looper runs, so even a condition that is already true
        // costs one 50 ms step.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            pause();
        }
        throw new AssertionError("condition not reached");
    }

    /** Ends the app and the stand-in. */
    public void stop() {
        // The activity goes through pause, stop and destroy first. idle then runs what those
        // callbacks posted, and only then is the server stopped.
        controller.pause().stop().destroy();
        idle();
        server.stop();
        resetSingletons();
    }

    /** Drops the process-wide singletons (and Glide), as a new process starts without them. */
    public static void resetSingletons() {
        Glide.tearDown();
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                // Only static fields whose type is exactly the class itself are cleared; static
                // fields of other types keep their values. A static final field of the class's own
                // type would make set throw IllegalAccessException, which ends the test with an
                // AssertionError.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    private static void pause() {
        try {
            // The real sleep gives threads outside the main looper time to run between looper
            // steps.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared, so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
