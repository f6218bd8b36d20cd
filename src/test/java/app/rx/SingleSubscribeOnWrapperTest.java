/*
 * Tests SingleSubscribeOnWrapper, which subscribes to a Completable and, once it completes,
 * subscribes to a continuation Observable and passes on its items. Subjects act as both sources,
 * so each test decides when they signal and can check whether anything still observes them. The
 * tests cover success, upstream error, a null continuation and disposal both before and after the
 * switch.
 */
package app.rx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.CompletableSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;

import org.junit.Test;

public class SingleSubscribeOnWrapperTest {

    @Test
    public void emitsContinuationAfterCompletableCompletes() {
        CompletableSubject upstream = CompletableSubject.create();
        TestObserver<Integer> to = new SingleSubscribeOnWrapper<Integer>(upstream, Observable.just(1, 2)).test();
        // Nothing is delivered until the Completable completes; only then are the continuation's
        // items 1 and 2 emitted, followed by completion.
        to.assertEmpty();
        upstream.onComplete();
        to.assertResult(1, 2);
    }

    @Test
    public void upstreamErrorPassesWithoutContinuation() {
        PublishSubject<Integer> next = PublishSubject.create();
        IOException error = new IOException("down");
        // The error ends the stream before any switch happens, and the subject never gets an
        // observer, so the continuation is never subscribed.
        new SingleSubscribeOnWrapper<Integer>(Completable.error(error), next).test()
                .assertFailure(IOException.class);
        assertFalse(next.hasObservers());
    }

    @Test
    public void nullContinuationCompletesStraightAway() {
        // With a null continuation, completing the Completable completes the stream with no items.
        new SingleSubscribeOnWrapper<Integer>(Completable.complete(), null).test().assertResult();
    }

    @Test
    public void disposeStopsUpstreamAndContinuation() {
        CompletableSubject upstream = CompletableSubject.create();
        PublishSubject<Integer> next = PublishSubject.create();
        TestObserver<Integer> to = new SingleSubscribeOnWrapper<Integer>(upstream, next).test();
        upstream.onComplete();
        assertTrue(next.hasObservers());
        // After the switch the continuation has an observer; disposing removes it, so a later
        // onNext never reaches the TestObserver.
        to.dispose();
        assertFalse(next.hasObservers());
        next.onNext(1);
        to.assertEmpty();

        CompletableSubject pending = CompletableSubject.create();
        // Disposing before the Completable completes also drops the subscription to the
        // Completable.
        new SingleSubscribeOnWrapper<Integer>(pending, next).test().dispose();
        assertFalse(pending.hasObservers());
    }
}
