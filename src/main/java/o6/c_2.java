package o6;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.plugins.RxJavaPlugins;

/** Scheduler that posts work to a {@link Handler}. */
public final class c_2 extends Scheduler {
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
    public final Disposable scheduleDirect(Runnable runnable, long delay, TimeUnit unit) {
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
    public final Scheduler.Worker createWorker() {
        return new c_2.a_2(b, c);
    }

    /** Wraps a task so it can be cancelled and reports its errors. */
    public static final class b_2 implements Runnable, Disposable {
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
        public final void dispose() {
            c.removeCallbacks(this);
            e = true;
        }

        @Override
        public final boolean isDisposed() {
            return e;
        }

        @Override
        public final void run() {
            try {
                d.run();
            } catch (Throwable t) {
                // Errors go to RxJavaPlugins.onError instead of propagating out of the Handler loop.
                RxJavaPlugins.onError(t);
            }
        }
    }

    /** Worker whose messages are tagged with itself so they can be removed together. */
    public static final class a_2 extends Scheduler.Worker {
        public volatile boolean e;
        public final Handler c;
        public final boolean d;

        public a_2(Handler handler, boolean async) {
            c = handler;
            this.d = async;
        }

        /**
         * The flag is set before the removal, so a concurrent schedule() sees it and withdraws its own
         * message.
         */
        @Override
        public final void dispose() {
            e = true;
            c.removeCallbacksAndMessages(this);
        }

        @Override
        public final boolean isDisposed() {
            return e;
        }

        @Override
        @SuppressLint("NewApi")
        public final Disposable schedule(Runnable runnable, long delay, TimeUnit unit) {
            EmptyDisposable empty = EmptyDisposable.INSTANCE;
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
