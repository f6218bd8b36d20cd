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
        int a = palette.getDominantColor(Color.BLACK);
        int c = palette.getVibrantColor(a);
        int b = palette.getMutedColor(a);
        // A second or third colour equal to the first is replaced by one derived from it with
        // white (0.3) or black (0.2).
        if (c == a) {
            c = ColorUtils.blendARGB(a, Color.WHITE, 0.3f);
        }
        if (b == a) {
            b = ColorUtils.blendARGB(a, Color.BLACK, 0.2f);
        }
        int i = ColorUtils.setAlphaComponent(c, 102);
        int i2 = ColorUtils.setAlphaComponent(a, 102);
        int i3 = ColorUtils.setAlphaComponent(b, 102);
        // The stops run second, first, third palette colour, and the orientation is random on each
        // load.
        GradientDrawable bg = new GradientDrawable(AppMain.getRandomOrientation(), new int[]{i, i2, i3});
        int zeroValue = HomeFragment.ZERO_VALUE;
        host.crossFadeBackground(this.placeholder, bg);
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }
}
