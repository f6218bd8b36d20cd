package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.utils.AppMain;

public final class BitmapGradientTarget extends r1.c_2 {
    public final SearchPageFragment host;
    public final Drawable placeholder;

    public BitmapGradientTarget(SearchPageFragment host, Drawable bg) {
        this.host = host;
        this.placeholder = bg;
    }

    /**
     * Builds a three-stop gradient from the bitmap's palette and cross-fades it over the
     * placeholder.
     */
    @Override
    public final void j(Object o, s1.d_2 glideAnimation) {
        Bitmap loadedImage = (Bitmap) o;
        SearchPageFragment currentFragment = host;

        // 在回调时，再次检查 Fragment 是否已被销毁
        if (currentFragment.g() == null || currentFragment.T == null) {
            return;
        }

        o0.b_2 palette = new o0.b_2.b_3(loadedImage).a();
        int a = palette.a();
        int c = palette.c(a);
        int b = palette.b(a);
        // A palette colour equal to the first is replaced by one derived with white (-1 is
        // 0xFFFFFFFF, weight 0.3) or black (-16777216 is 0xFF000000, weight 0.2).
        if (c == a) {
            c = w.a_2.b(a, -1, 0.3f);
        }
        if (b == a) {
            b = w.a_2.b(a, -16777216, 0.2f);
        }
        int i = w.a_2.i(c, 102);
        int i2 = w.a_2.i(a, 102);
        int i3 = w.a_2.i(b, 102);
        // The orientation is picked anew on every load.
        GradientDrawable newBgDrawable = new GradientDrawable(AppMain.getRandomOrientation(), new int[]{i, i2, i3});
        currentFragment.crossFadeBackground(placeholder, newBgDrawable);
    }

    @Override
    public final void g(Drawable placeholder) {

    }
}
