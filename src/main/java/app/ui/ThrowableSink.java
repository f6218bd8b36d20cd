/*
 * RxJava consumer that casts its argument to Throwable and does nothing further.
 */
package app.ui;

import io.reactivex.functions.Consumer;

public final class ThrowableSink implements Consumer {
    @Override
    public void accept(Object th) {
        Throwable it = (Throwable) th;
    }
}
