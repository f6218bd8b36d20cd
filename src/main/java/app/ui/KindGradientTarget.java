/*
 * Glide target for the movies page that derives a translucent gradient from a bitmap's Palette
 * colors. It cross-fades the host's background from the placeholder to it. A missing vibrant or
 * muted swatch is replaced by the dominant color mixed 30% toward white or 20% toward black.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.utils.AppMain;

public final class KindGradientTarget extends CustomTarget {
    public final MoviesFragment host;
    public final Drawable placeholder;

    public KindGradientTarget(MoviesFragment host, Drawable placeholder) {
        this.host = host;
        this.placeholder = placeholder;
    }

    @Override
    public final void onResourceReady(Object o, Transition glideAnimation) {
        Bitmap bitmap = (Bitmap) o;
        MoviesFragment fragment = host;
        Palette palette = new Palette.Builder(bitmap).generate();
        int dominant = palette.getDominantColor(Color.BLACK);
        int vibrant = palette.getVibrantColor(dominant);
        // Both getters return the dominant color passed as default when their swatch is absent,
        // which the checks below detect; a real swatch equal to dominant is handled the same way.
        int muted = palette.getMutedColor(dominant);

        if (vibrant == dominant) {
            // Default white
            vibrant = ColorUtils.blendARGB(dominant, Color.WHITE, 0.3f);
        }

        if (muted == dominant) {
            // Default black
            muted = ColorUtils.blendARGB(dominant, Color.BLACK, 0.2f);
        }

        // Go by the array below, not the variable names: stops run vibrant, dominant, muted, each
        // at alpha 102 of 255.
        int startColor = ColorUtils.setAlphaComponent(vibrant, 102); // 40%
        int endColor = ColorUtils.setAlphaComponent(dominant, 102); // 40%
        int centerColor = ColorUtils.setAlphaComponent(muted, 102); // 40%

        // Orientation is taken from AppMain.getRandomOrientation on every load.
        GradientDrawable targetDrawable = new GradientDrawable(AppMain.getRandomOrientation(),
                new int[] {startColor, endColor, centerColor});
        fragment.crossFadeBackground(placeholder, targetDrawable);
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }
}
