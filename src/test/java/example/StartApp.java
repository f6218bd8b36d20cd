/*
 * Runs a scripted session. The screens deque holds an ActivityController per open activity, with
 * MainActivity at the bottom and the screen that receives keys on top. Each key goes to the shown
 * dialog if there is one, else to a showing popup, else to the top activity. After each key,
 * settle idles the app, follow builds the activities the app started and drops finished ones, and
 * show prints the top screen's texts with the focused one in brackets, plus any new toast, dialog
 * or popup. loading and showsLoading search the view trees for a spinner or a loading text.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ldoublem.loadingviewlib.view.LVCircularRing;
import com.linklib.utils.AppAdapter;
import com.renbevia.MainActivity;
import com.timi.tv.s703.R;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testutil.AppDriver;

/**
 * The start command (see README): starts the server stand-in and MainActivity under Robolectric, presses the remote
 * keys given in -Dkeys (names of KeyEvent.KEYCODE_*, e.g. DPAD_DOWN,DPAD_CENTER,BACK,SEARCH; OK is DPAD_CENTER) and
 * prints after each what the screen shows. -Dpaid=true marks the device paid on the stand-in first; -Dupdate=true
 * publishes a newer release on it first; -Dmode=2 saves the simple home page's view mode before the start, as the
 * personal centre's choice does; -Dsay=TEXT gives the device a speech service that hears TEXT after the SEARCH key.
 * The first screen is printed once the page has finished loading; -Dpng=FILE saves the last screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The bottom entry is always the MainActivity controller from AppDriver, so show may cast it;
     * the top entry is the screen keys go to.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * The last toast text printed, so the same toast is not printed again after later keys.
     */
    private String lastToast;

    @Test
    public void run() throws Exception {
        // The value is parsed with parseInt before the start, so a value that is not a number
        // stops the run there.
        String mode = System.getProperty("mode");
        if (mode != null) {
            AppAdapter.getInstance().saveInt(RuntimeEnvironment.getApplication().getString(R.string.module_view_mode),
                    Integer.parseInt(mode));
        }
        String say = System.getProperty("say");
        if (say != null) {
            // Registers a service for the RecognitionService intent so that SpeechRecognizer finds
            // a recognition service on the device.
            ResolveInfo service = new ResolveInfo();
            service.serviceInfo = new ServiceInfo();
            service.serviceInfo.packageName = "speech.service";
            service.serviceInfo.name = "speech.service.Recognizer";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
        }
        // The second argument runs on the server before the start: it either publishes an update
        // or does nothing.
        AppDriver app = AppDriver.start(Boolean.getBoolean("paid"),
                Boolean.getBoolean("update") ? StubServer::publishUpdate : server -> { });
        screens.push(app.controller);
        // Waits until neither a loading dialog nor a loading view shows before the first screen is
        // printed.
        app.waitFor(() -> !loading(app.activity));
        settle(app);
        show("start");
        for (String name : System.getProperty("keys", "").split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            // "OK" maps to DPAD_CENTER, and other names are looked up as "KEYCODE_" plus the name,
            // so "BACK" becomes KEYCODE_BACK; an unknown name gives KEYCODE_UNKNOWN.
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + (name.equals("OK") ? "DPAD_CENTER" : name));
            // Both are read before the key is pressed, because whatever shows now is what receives
            // it.
            Dialog dialog = topDialog();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (dialog != null) {
                AppDriver.press(dialog::dispatchKeyEvent, dialog.getWindow().getDecorView(), code);
            } else if (popup != null && popup.isShowing()) {
                View root = popup.getContentView().getRootView();
                AppDriver.press(root::dispatchKeyEvent, root, code);
            } else {
                AppDriver.press(screens.peek().get(), code);
            }
            // The spoken text is delivered as the recognizer's result only when this key was
            // SEARCH, a text was given, and the voice helper is listening.
            if (code == KeyEvent.KEYCODE_SEARCH && say != null && MainActivity.getVoiceHelper(app.activity).listening) {
                Bundle results = new Bundle();
                results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(say)));
                shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
            }
            settle(app);
            // follow runs after settle so that activities started by this key are built before
            // show prints.
            follow(app);
            show(name);
        }
        String png = System.getProperty("png");
        if (png != null) {
            // The last screen is drawn into a bitmap the size of its decor view; at the 960dp by
            // 540dp xhdpi configuration that is 1920 by 1080 pixels, and NATIVE graphics mode
            // draws real pixels.
            View root = screens.peek().get().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Starts the activities the app asked for and drops the finished ones, as the system would. */
    private void follow(AppDriver app) {
        Intent intent;
        // Drains every recorded started intent, handling each one once.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An intent without a component is printed, not started.
            if (intent.getComponent() == null) {
                System.out.println("started: " + intent.getAction() + " " + intent.getData());
                continue;
            }
            // An intent for MainActivity destroys every screen above the bottom and is delivered
            // to the existing MainActivity through newIntent.
            if (intent.getComponent().getClassName().equals(app.activity.getClass().getName())) {
                while (screens.size() > 1) {
                    screens.pop().pause().stop().destroy();
                }
                app.controller.newIntent(intent);
            } else {
                try {
                    // Any other activity class is loaded by name, built from the intent and pushed
                    // on top; a class that cannot be found stops the run.
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    screens.push(Robolectric.buildActivity(type, intent).setup());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            app.idle();
        }
        // Then finished screens are destroyed from the top down, never the bottom MainActivity.
        while (screens.size() > 1 && screens.peek().get().isFinishing()) {
            screens.pop().pause().stop().destroy();
            app.idle();
        }
    }

    /** About a second, as a person leaves between looking at the screen and the next key. */
    private static void settle(AppDriver app) {
        // Runs the driver's idle five times in a row, which gives the pause between keys.
        for (int i = 0; i < 5; i++) {
            app.idle();
        }
    }

    /** Whether the screen shows a loading dialog or a loading view (a spinner, or the loading text). */
    private static boolean loading(Activity top) {
        Dialog dialog = topDialog();
        // && binds tighter than ||, so the result is "a dialog shows and it shows loading" or "the
        // activity shows loading".
        return dialog != null && showsLoading(dialog.getWindow().getDecorView())
                || showsLoading(top.getWindow().getDecorView());
    }

    /** The dialog on top: the last shown one that still shows, or null. */
    private static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks back from the most recently shown dialog, because entries in the list may no
        // longer be showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static boolean showsLoading(View view) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!view.isShown()) {
            return false;
        }
        // A spinner counts, and so does a TextView whose text equals either the loading string or
        // the home page loading string.
        if (view instanceof LVCircularRing || view instanceof TextView && (((TextView) view).getText().toString()
                .equals(view.getContext().getString(R.string.loading))
                || ((TextView) view).getText().toString().equals(view.getContext().getString(R.string.home_page_loading)))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsLoading(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void show(String key) {
        Activity top = screens.peek().get();
        // Only when the top screen is the bottom one is it MainActivity, so only then is its last
        // fragment named.
        Object page = top == screens.peekLast().get() ? ((MainActivity) top).getLastFragment() : null;
        System.out.println("== after " + key + ": " + top.getClass().getSimpleName()
                + (page != null ? " / " + page.getClass().getSimpleName() : ""));
        View focus = top.getWindow().getDecorView().findFocus();
        StringBuilder texts = new StringBuilder();
        collect(top.getWindow().getDecorView(), focus, texts);
        System.out.println(texts);
        // A toast is printed only if its text differs from the last one printed.
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("toast: " + toast);
        }
        lastToast = toast;
        Dialog dialog = topDialog();
        if (dialog != null) {
            // The dialog and the popup are printed as separate lines, each with focus taken from
            // their own view tree.
            View decor = dialog.getWindow().getDecorView();
            StringBuilder dialogTexts = new StringBuilder("dialog: ");
            collect(decor, decor.findFocus(), dialogTexts);
            System.out.println(dialogTexts);
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            View root = popup.getContentView().getRootView();
            StringBuilder popupTexts = new StringBuilder("popup: ");
            collect(root, root.findFocus(), popupTexts);
            System.out.println(popupTexts);
        }
    }

    private static void collect(View view, View focus, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        // Appends every non-empty visible text in tree order, followed by " | ", and brackets
        // texts that are in the focused view or inside it.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            boolean focused = isInside(view, focus);
            out.append(focused ? "[" : "").append(((TextView) view).getText()).append(focused ? "]" : "").append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), focus, out);
            }
        }
    }

    private static boolean isInside(View view, View focus) {
        // Walks up the parents until a parent is no longer a View, so a label inside a focused row
        // counts as focused.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == focus) {
                return true;
            }
        }
        return false;
    }
}
