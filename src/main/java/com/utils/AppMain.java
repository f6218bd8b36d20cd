/*
 * Application subclass that stores itself in a static field on create, giving static access to the
 * app context and resources, plus shared helpers for locale, random gradient backgrounds, a cached
 * typeface and custom-view toasts. ctx() and res() depend on onCreate having run, and both text
 * and layout toast overloads funnel into the one that takes a View.
 */
package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;
import androidx.core.os.ConfigurationCompat;

import com.vod.db.datas.VodKind;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * The application. It keeps itself for ctx(), so code without a context of its own reaches the
 * app's context and resources, and holds the small UI helpers the pages share.
 */
public class AppMain extends Application {
    /**
     * The default page background runs through these colours (alpha is given per call).
     */
    public static final int[] DEF_BG_COLORS = {0xFF0F2027, 0xFF203A43, 0xFF2C5364};

    private static AppMain app;
    private static Typeface logoFont;
    /**
     * One shared generator for every random orientation pick.
     */
    private static final Random RANDOM = new Random();

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    /**
     * The application context; null until the application was created.
     */
    public static Context ctx() {
        return app;
    }

    public static Resources res() {
        // Unlike ctx(), this throws NullPointerException when called before onCreate has set app.
        return app.getResources();
    }

    /**
     * The first locale of the context's configuration.
     */
    public static Locale getAppLocale(Context context) {
        // Index 0 is the highest-priority locale of the configuration's list.
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
    }

    public static GradientDrawable.Orientation getRandomOrientation() {
        GradientDrawable.Orientation[] orientations = GradientDrawable.Orientation.values();
        // Each orientation value is equally likely, so repeated backgrounds vary in direction.
        return orientations[RANDOM.nextInt(orientations.length)];
    }

    /**
     * The default page background: DEF_BG_COLORS with the given alpha (0-255), in a random
     * orientation. Example: 102 gives a 40 % opaque gradient.
     */
    public static GradientDrawable getDefGradientBg(int alpha) {
        // A fresh array on each call, so DEF_BG_COLORS itself keeps its full alpha.
        int[] colors = new int[DEF_BG_COLORS.length];
        for (int i = 0; i < colors.length; i++) {
            // setAlphaComponent replaces the top byte, so 0xFF0F2027 with alpha 102 becomes
            // 0x660F2027.
            colors[i] = ColorUtils.setAlphaComponent(DEF_BG_COLORS[i], alpha);
        }
        return new GradientDrawable(getRandomOrientation(), colors);
    }

    /**
     * The bold condensed face the app's logo-like labels use, made once.
     */
    public static synchronized Typeface logoFont() {
        // Being synchronized keeps two first callers from creating the face twice; later calls
        // return the cached one.
        if (logoFont == null) {
            logoFont = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        }
        return logoFont;
    }

    /**
     * Shows msg in a toast made from layoutRes, whose TextView textViewId takes the text. gravity,
     * xOffset and yOffset place it as Toast.setGravity does; duration is Toast.LENGTH_SHORT (0) or
     * Toast.LENGTH_LONG (1).
     */
    public static void showToast(Context context, String msg, int layoutRes, int textViewId, int gravity,
                                 int xOffset, int yOffset, int duration) {
        // Inflated with no parent, so the layout root's own layout_ parameters are not applied;
        // the toast gives the view its placement.
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        // textViewId must name a TextView inside layoutRes, else findViewById returns null and
        // setText throws.
        TextView textView = view.findViewById(textViewId);
        textView.setText(msg);
        showToast(context, view, gravity, xOffset, yOffset, duration);
    }

    /**
     * Shows layoutRes, as it is, in a toast placed as the other showToast does.
     */
    public static void showToast(Context context, int layoutRes, int gravity, int xOffset, int yOffset,
                                 int duration) {
        showToast(context, LayoutInflater.from(context).inflate(layoutRes, null), gravity, xOffset, yOffset,
                duration);
    }

    public static void showToast(Context context, View view, int gravity, int xOffset, int yOffset, int duration) {
        // A Toast with a custom view must be created and shown on a thread with a Looper, normally
        // the main thread.
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * The channel kinds of the catch-up page (com.models.playback.PlaybackPage), which fills it
     * when its channels load; its KindAdapter lists them.
     */
    public static final ArrayList<VodKind> kindKeys = new ArrayList<>();
}
