/*
 * Holds the main-thread Scheduler, built once when the class initializes. The static block calls
 * a_2.c, which reads b_2.a_2.a. That nested holder wraps the main Looper in a Handler and builds a
 * c_2 around it. A null or failing result aborts class initialization, and a() hands out the
 * stored instance.
 */
package o6;

import android.os.Handler;
import android.os.Looper;

import java.util.Objects;

import io.reactivex.Scheduler;
import io.reactivex.internal.util.ExceptionHelper;

public final class b_2 {
    public static final Scheduler a;

    static {
        o6.a_2 callable = o6.a_2.c;
        Scheduler scheduler;
        try {
            scheduler = (Scheduler) callable.call();
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
        } catch (Throwable e) {
            // Failures are rethrown unchecked, so class initialization fails and later uses of b_2
            // see an ExceptionInInitializerError instead of a half-set field.
            throw ExceptionHelper.wrapOrThrow(e);
        }
        a = scheduler;
    }

    public static Scheduler a() {
        Scheduler scheduler = a;
        Objects.requireNonNull(scheduler, "scheduler == null");
        return scheduler;
    }

    /** Lazily created scheduler backed by the main looper. */
    public static final class a_2 {
        public static final c_2 a;

        static {
            // The Handler is bound to the main Looper, so every task scheduled through this c_2
            // runs on the Android main thread.
            Looper mainLooper = Looper.getMainLooper();
            a = new c_2(new Handler(mainLooper));
        }
    }
}
