package o6;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import p6.i_2;

/** Scheduler that posts work to a {@link Handler}. */
public final class c_2 extends i_2 {
    public final Handler b;
    public final boolean c;

    public c_2(Handler handler) {
        b = handler;
        // Always true here, so every posted message is asynchronous and is not held back by sync
        // barriers.
        c = true;
    }

    @Override
    @SuppressLint("NewApi")
    public final q6.b_2 c(Runnable runnable, long delay, TimeUnit unit) {
        Objects.requireNonNull(unit, "unit == null");
        Handler handler = b;
        c_2.b_2 task = new c_2.b_2(handler, runnable);
        Message message = Message.obtain(handler, task);
        if (c) {
            message.setAsynchronous(true);
        }
        // Delay is converted to milliseconds. Handler treats a negative delay as zero.
        b.sendMessageDelayed(message, unit.toMillis(delay));
        return task;
    }

    @Override
    public final i_2.b_2 a() {
        return new c_2.a_2(b, c);
    }

    /** Wraps a task so it can be cancelled and reports its errors. */
    public static final class b_2 implements Runnable, q6.b_2 {
        public volatile boolean e;
        public final Handler c;
        public final Runnable d;

        /**
         * One instance is posted per scheduled runnable. Disposing it removes only that callback.
         */
        public b_2(Handler handler, Runnable task) {
            c = handler;
            this.d = task;
        }

        /**
         * Removes the pending callback. If the task is already running, it still finishes.
         */
        @Override
        public final void a() {
            c.removeCallbacks(this);
            e = true;
        }

        @Override
        public final void run() {
            try {
                d.run();
            } catch (Throwable t) {
                // Errors go to the handler in d7 instead of propagating out of the Handler loop.
                d7.a_2.a(t);
            }
        }
    }

    /** Worker whose messages are tagged with itself so they can be removed together. */
    public static final class a_2 extends i_2.b_2 {
        public volatile boolean e;
        public final Handler c;
        public final boolean d;

        public a_2(Handler handler, boolean async) {
            c = handler;
            this.d = async;
        }

        /**
         * The flag is set before the removal, so a concurrent d() sees it and withdraws its own
         * message.
         */
        @Override
        public final void a() {
            e = true;
            c.removeCallbacksAndMessages(this);
        }

        @Override
        @SuppressLint("NewApi")
        public final q6.b_2 d(Runnable runnable, long delay, TimeUnit unit) {
            t6.b_2 empty = t6.b_2.INSTANCE;
            Objects.requireNonNull(runnable, "run == null");
            Objects.requireNonNull(unit, "unit == null");
            if (e) {
                return empty;
            }
            Handler handler = c;
            c_2.b_2 task = new c_2.b_2(handler, runnable);
            Message message = Message.obtain(handler, task);
            // Tagging the message with the worker lets removeCallbacksAndMessages(this) find it.
            message.obj = this;
            if (d) {
                message.setAsynchronous(true);
            }
            c.sendMessageDelayed(message, unit.toMillis(delay));
            // Disposed while posting: take the message back.
            if (e) {
                c.removeCallbacks(task);
                return empty;
            }
            return task;
        }
    }
}
