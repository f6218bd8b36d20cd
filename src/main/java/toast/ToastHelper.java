/*
 * Measures used heap memory, clears Glide's memory cache, asks for a garbage collection, and
 * measures used memory again. The difference is turned into a message string and given to the
 * caller's Callback.
 */
package toast;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.timi.tv.s703.R;

/**
 * Clears the app's memory: Glide's memory cache, then a garbage collection. How much that freed is
 * told to a Callback, which shows it.
 */
public final class ToastHelper {
    public interface Callback {
        void showToast(String message);
    }

    private ToastHelper() {
    }

    /**
     * Clears the memory and tells callback the freed megabytes (0 when the heap did not shrink).
     */
    public static void clearMemory(Context context, Callback callback) {
        Runtime runtime = Runtime.getRuntime();
        // Used memory is total heap minus free heap, read once before and once after the clearing.
        long used = runtime.totalMemory() - runtime.freeMemory();
        Glide.get(context).clearMemory();
        runtime.gc();
        // gc is only a request, so freed can be negative when the heap grew; it is clamped to 0
        // below.
        long freed = used - (runtime.totalMemory() - runtime.freeMemory());
        // Integer division rounds down: 1.5 MB freed is shown as 1.
        callback.showToast(context.getString(R.string.home_clear_memory_result, Math.max(0L, freed) / (1024 * 1024)));
    }
}
