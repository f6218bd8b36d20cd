package app.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.utils.AppMain;

public final class KindGradientTarget extends r1.c_2 {
    public final MoviesFragment host;
    public final Drawable placeholder;

    public KindGradientTarget(MoviesFragment host, Drawable placeholder) {
        this.host = host;
        this.placeholder = placeholder;
    }

    /**
     * Builds a three-stop gradient from the bitmap's palette and cross-fades it over the
     * placeholder.
     */
    @Override
    public final void j(Object o, s1.d_2 glideAnimation) {
        Bitmap bitmap = (Bitmap) o;
        MoviesFragment fragment = host;
        o0.b_2 palette = new o0.b_2.b_3(bitmap).a();
        int dominant = palette.a();
        int vibrant = palette.c(dominant);
        int muted = palette.b(dominant);

        // The fallbacks apply only when a palette colour equals the dominant one, so the stops
        // don't all come out as one palette colour.
        if (vibrant == dominant) {
            // Default white
            vibrant = w.a_2.b(dominant, Color.WHITE, 0.3f);
        }

        if (muted == dominant) {
            // Default black
            muted = w.a_2.b(dominant, Color.BLACK, 0.2f);
        }

        int startColor = w.a_2.i(vibrant, 102); // 40%
        int endColor = w.a_2.i(dominant, 102); // 40%
        int centerColor = w.a_2.i(muted, 102); // 40%

        // The array order is vibrant, dominant, muted, so "end" sits in the middle and "center"
        // comes last. The orientation is random on each load.
        GradientDrawable targetDrawable = new GradientDrawable(AppMain.getRandomOrientation(),
                new int[] {startColor, endColor, centerColor});
        fragment.crossFadeBackground(placeholder, targetDrawable);
    }

    @Override
    public final void g(Drawable placeholder) {
    }
}
