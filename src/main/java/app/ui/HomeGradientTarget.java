package app.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.utils.AppMain;

public final class HomeGradientTarget extends r1.c_2 {
    public final HomeFragment host;
    public final Drawable placeholder;

    public HomeGradientTarget(HomeFragment host, Drawable bg) {
        this.host = host;
        this.placeholder = bg;
    }

    @Override
    public final void j(Object o, s1.d_2 glideAnimation) {
        Bitmap loadedImage = (Bitmap) o;
        o0.b_2 palette = new o0.b_2.b_3(loadedImage).a();
        int a = palette.a();
        int c = palette.c(a);
        int b = palette.b(a);
        // A second or third colour equal to the first is replaced by one derived from it with
        // white (0.3) or black (0.2).
        if (c == a) {
            c = w.a_2.b(a, Color.WHITE, 0.3f);
        }
        if (b == a) {
            b = w.a_2.b(a, Color.BLACK, 0.2f);
        }
        int i = w.a_2.i(c, 102);
        int i2 = w.a_2.i(a, 102);
        int i3 = w.a_2.i(b, 102);
        // The stops run second, first, third palette colour, and the orientation is random on each
        // load.
        GradientDrawable bg = new GradientDrawable(AppMain.getRandomOrientation(), new int[]{i, i2, i3});
        int zeroValue = HomeFragment.ZERO_VALUE;
        host.crossFadeBackground(this.placeholder, bg);
    }

    @Override
    public final void g(Drawable placeholder) {
    }
}
