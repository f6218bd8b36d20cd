/*
 * Glide target for the home page that builds a 40%-opaque three-stop gradient from a bitmap's
 * Palette colors. It cross-fades the host's background to it from the placeholder.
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

public final class HomeGradientTarget extends CustomTarget {
    public final HomeFragment host;
    public final Drawable placeholder;

    public HomeGradientTarget(HomeFragment host, Drawable bg) {
        this.host = host;
        this.placeholder = bg;
    }

    @Override
    public final void onResourceReady(Object o, Transition glideAnimation) {
        Bitmap loadedImage = (Bitmap) o;
        Palette palette = new Palette.Builder(loadedImage).generate();
        int dominant = palette.getDominantColor(Color.BLACK);
        int vibrant = palette.getVibrantColor(dominant);
        int muted = palette.getMutedColor(dominant);
        // Equality means no distinct vibrant swatch was found; the substitute is dominant mixed
        // 30% toward white, and a missing muted swatch becomes dominant mixed 20% toward black.
        if (vibrant == dominant) {
            vibrant = ColorUtils.blendARGB(dominant, Color.WHITE, 0.3f);
        }
        if (muted == dominant) {
            muted = ColorUtils.blendARGB(dominant, Color.BLACK, 0.2f);
        }
        // Each stop gets alpha 102 of 255, about 40%, and the stops run vibrant, dominant, muted.
        int startColor = ColorUtils.setAlphaComponent(vibrant, 102);
        int centerColor = ColorUtils.setAlphaComponent(dominant, 102);
        int endColor = ColorUtils.setAlphaComponent(muted, 102);
        GradientDrawable bg = new GradientDrawable(AppMain.getRandomOrientation(), new int[]{startColor, centerColor, endColor});
        int zeroValue = HomeFragment.ZERO_VALUE;
        // The host gets both the placeholder and the new gradient for the cross-fade.
        host.crossFadeBackground(this.placeholder, bg);
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }
}
