/*
 * Runs a Completable and, when it completes, moves the same downstream observer over to a second
 * ObservableSource, which supplies its values, error and completion. One ResumeSubscriber acts as
 * the Completable's observer, the resumed source's observer and the disposable handed downstream.
 * It stores the active stage's Disposable in itself, so disposing downstream cancels whichever
 * stage is running. An error from the Completable bypasses the resume source and goes straight
 * downstream.
 */
package app.rx;

import io.reactivex.Completable;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;

/**
 * Subscribes to the upstream source and, once it completes, continues with the
 * given observable source.
 *
 * @param <R> the value type
 */
final public class SingleSubscribeOnWrapper<R> extends Observable<R> {

  public SingleSubscribeOnWrapper(Completable upstream, ObservableSource<? extends R> resumeSource) {
    this.upstream = upstream;
    this.resumeSource = resumeSource;
  }

  public final Completable upstream;

  public final ObservableSource<? extends R> resumeSource;

  @Override
  public final void subscribeActual(Observer<? super R> downstream) {
    final SingleSubscribeOnWrapper.ResumeSubscriber<R> parent = new SingleSubscribeOnWrapper.ResumeSubscriber<>(downstream, resumeSource);
    // Downstream gets the disposable before any upstream work starts, so it can cancel from the
    // very first moment.
    downstream.onSubscribe(parent);
    upstream.subscribe(parent);
  }

  public static final class ResumeSubscriber<R>
          extends AtomicReference<Disposable> implements Observer<R>, CompletableObserver, Disposable {
    public final Observer<? super R> downstream;

    public ResumeSubscriber(Observer<? super R> actual, ObservableSource<? extends R> resumeSource) {
      this.resumeSource = resumeSource;
      this.downstream = actual;
    }

    public ObservableSource<? extends R> resumeSource;

    @Override
    public final void onSubscribe(Disposable d) { DisposableHelper.replace(this, d); }

    @Override
    public final void onNext(R result) { downstream.onNext(result); }

    @Override
    public final void onError(Throwable error) { downstream.onError(error); }

    @Override
    public final void onComplete() {
      ObservableSource<? extends R> ss = resumeSource;
      if (ss == null) {
        downstream.onComplete();
      }
      else {
        // Clearing the field before subscribing makes the resumed source's own onComplete find
        // null and complete downstream instead of subscribing a second time.
        resumeSource = null;
        ss.subscribe(this);
      }
    }

    @Override
    public final void dispose() {
      DisposableHelper.dispose(this);
    }

    @Override
    public final boolean isDisposed() {
      return DisposableHelper.isDisposed(get());
    }
  }
}
