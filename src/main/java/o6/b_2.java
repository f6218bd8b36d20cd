package o6;

import android.os.Handler;
import android.os.Looper;

import java.util.Objects;

import p6.i_2;

public final class b_2 {
    public static final i_2 a;

    static {
        o6.a_2 callable = o6.a_2.c;
        i_2 scheduler;
        try {
            scheduler = (i_2) callable.call();
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
        } catch (Throwable e) {
            throw a7.c_2.c(e);
        }
        a = scheduler;
    }

    /**
     * Returns the cached scheduler, failing fast if it is null.
     */
    public static i_2 a() {
        i_2 scheduler = a;
        Objects.requireNonNull(scheduler, "scheduler == null");
        return scheduler;
    }

    /** Lazily created scheduler backed by the main looper. */
    public static final class a_2 {
        public static final c_2 a;

        static {
            Looper mainLooper = Looper.getMainLooper();
            a = new c_2(new Handler(mainLooper));
        }
    }
}
