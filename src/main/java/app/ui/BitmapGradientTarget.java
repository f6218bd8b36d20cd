/*
 * Glide target that turns a loaded bitmap into a translucent three-color gradient and cross-fades
 * the search page background from the placeholder to it. onResourceReady takes the dominant,
 * vibrant and muted colors from Palette. Where a swatch is missing it substitutes a lightened or
 * darkened dominant color, then hands both drawables to the host fragment.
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

public final class BitmapGradientTarget extends CustomTarget {
    public final SearchPageFragment host;
    public final Drawable placeholder;

    public BitmapGradientTarget(SearchPageFragment host, Drawable bg) {
        this.host = host;
        this.placeholder = bg;
    }

    @Override
    public final void onResourceReady(Object o, Transition glideAnimation) {
        Bitmap loadedImage = (Bitmap) o;
        SearchPageFragment currentFragment = host;

        // 在回调时，再次检查 Fragment 是否已被销毁
        if (currentFragment.getContext() == null || currentFragment.getView() == null) {
            return;
        }

        Palette palette = new Palette.Builder(loadedImage).generate();
        int dominant = palette.getDominantColor(Color.BLACK);
        // getVibrantColor and getMutedColor return the dominant color passed as default when their
        // swatch is absent, so the equality checks below detect a missing swatch.
        int vibrant = palette.getVibrantColor(dominant);
        int muted = palette.getMutedColor(dominant);
        if (vibrant == dominant) {
            // As an ARGB int, -1 is opaque white, so this mixes 70% dominant with 30% white;
            // below, -16777216 is opaque black and gives 80% dominant with 20% black.
            vibrant = ColorUtils.blendARGB(dominant, -1, 0.3f);
        }
        if (muted == dominant) {
            muted = ColorUtils.blendARGB(dominant, -16777216, 0.2f);
        }
        // Alpha 102 of 255 is 40% opacity for all three stops.
        int startColor = ColorUtils.setAlphaComponent(vibrant, 102);
        int centerColor = ColorUtils.setAlphaComponent(dominant, 102);
        int endColor = ColorUtils.setAlphaComponent(muted, 102);
        // Stops run vibrant, dominant, muted, along the orientation returned by
        // AppMain.getRandomOrientation.
        GradientDrawable newBgDrawable = new GradientDrawable(AppMain.getRandomOrientation(), new int[]{startColor, centerColor, endColor});
        currentFragment.crossFadeBackground(placeholder, newBgDrawable);
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {

    }
}
