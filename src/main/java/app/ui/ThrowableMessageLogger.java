/*
 * RxJava consumer that casts its argument to Throwable and reads its message, keeping no result.
 */
package app.ui;

import io.reactivex.functions.Consumer;

public final class ThrowableMessageLogger implements Consumer {
    @Override
    public void accept(Object th) {
        Throwable it = (Throwable) th;
        it.getMessage();
    }
}
