/*
 * Checks, with the main looper driven by hand under Robolectric, that tasks put on the Scheduler
 * from b_2.a() run on the main looper only once their delay has passed. It also checks that
 * disposing a task or a worker keeps it from running, and that an exception a task throws reaches
 * the RxJavaPlugins error handler. Each test records what ran in the shared ran list. tearDown
 * resets RxJavaPlugins so that a handler set in one test does not reach the next.
 */
package o6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainSchedulerTest {

    /**
     * Holds what the tasks recorded: a Looper, a label or a caught Throwable. It starts empty in
     * every test because JUnit makes a new test object for each method.
     */
    private final List<Object> ran = new ArrayList<>();

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static void advance(long ms) {
        // idleFor moves the paused main looper's clock forward by ms and runs the messages that
        // come due, so delays are tested without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void scheduledTaskRunsOnMainLooperAfterDelay() {
        b_2.a().scheduleDirect(() -> ran.add(Looper.myLooper()), 100, TimeUnit.MILLISECONDS);
        // At 99 ms the 100 ms task is not yet due; the extra 1 ms then makes it due exactly.
        advance(99);
        assertTrue(ran.isEmpty());
        advance(1);
        assertEquals(1, ran.size());
        assertSame(Looper.getMainLooper(), ran.get(0));
    }

    @Test
    public void disposedTaskDoesNotRun() {
        Disposable d = b_2.a().scheduleDirect(() -> ran.add("direct"), 50, TimeUnit.MILLISECONDS);
        d.dispose();
        advance(100);
        assertTrue(d.isDisposed());
        assertTrue(ran.isEmpty());
    }

    @Test
    public void disposedWorkerDropsPendingAndLaterTasks() {
        Scheduler.Worker worker = b_2.a().createWorker();
        worker.schedule(() -> ran.add("first"), 10, TimeUnit.MILLISECONDS);
        // "first" runs here. "pending" is still waiting when the worker is disposed, and "late" is
        // scheduled after dispose, so only "first" may appear.
        advance(10);
        worker.schedule(() -> ran.add("pending"), 10, TimeUnit.MILLISECONDS);
        worker.dispose();
        Disposable late = worker.schedule(() -> ran.add("late"), 0, TimeUnit.MILLISECONDS);
        advance(100);
        assertTrue(worker.isDisposed());
        assertTrue(late.isDisposed());
        assertEquals(1, ran.size());
        assertEquals("first", ran.get(0));
    }

    @Test
    public void taskErrorGoesToRxJavaPlugins() {
        // The handler is the list's add, so the Throwable that reaches RxJavaPlugins becomes the
        // one recorded entry, and it must be the very instance thrown.
        RxJavaPlugins.setErrorHandler(ran::add);
        IllegalStateException boom = new IllegalStateException("boom");
        b_2.a().scheduleDirect(() -> { throw boom; }, 0, TimeUnit.MILLISECONDS);
        advance(0);
        assertEquals(1, ran.size());
        assertSame(boom, ran.get(0));
    }
}
