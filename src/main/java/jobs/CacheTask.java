/*
 * Measures the cache directory, clears Glide's disk cache, then recursively deletes every entry
 * under the directory. It emits the size drop once, followed by completion, unless the subscriber
 * has already disposed. All of this is blocking file I/O on the subscribing thread, and Glide
 * requires clearDiskCache to run off the main thread.
 */
package jobs;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Cleans the app's caches on the thread it is subscribed on: the image disk cache and every
 * other file in the cache directory. Emits the number of bytes freed, then completes. type is the
 * kind of cleaning asked; 0, the only kind, is the whole cache.
 */
public final class CacheTask implements ObservableOnSubscribe<Long> {
    public final Context context;
    public final int type;

    public CacheTask(Context context, int type) {
        // The application context is kept, so a subscription that outlives an activity does not
        // hold on to it.
        this.context = context.getApplicationContext();
        this.type = type;
    }

    @Override
    public void subscribe(ObservableEmitter<Long> emitter) {
        File cacheDir = context.getCacheDir();
        long before = sizeOf(cacheDir);
        Glide.get(context).clearDiskCache();
        // listFiles returns null for a missing or unreadable directory; in that case nothing is
        // deleted.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
        // Clamped at 0 in case files appear during cleaning: 5000 bytes before and 5200 after
        // would otherwise emit -200.
        long freed = Math.max(0L, before - sizeOf(cacheDir));
        // A disposed subscriber gets no events, but the cleaning has already happened.
        if (!emitter.isDisposed()) {
            emitter.onNext(freed);
            emitter.onComplete();
        }
    }

    /**
     * Bytes of the files under file (0 when it does not exist).
     */
    public static long sizeOf(File file) {
        // A missing path is neither a file nor a listable directory, so it falls through and
        // returns 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Children are deleted first because File.delete removes only empty directories; a failed
     * delete is ignored and only lowers the freed count.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
