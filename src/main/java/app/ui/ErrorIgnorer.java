/*
 * RxJava consumer that casts its argument to Throwable and does nothing with it.
 */
package app.ui;

import io.reactivex.functions.Consumer;

public final class ErrorIgnorer implements Consumer {
    @Override
    public void accept(Object obj) {
        Throwable it = (Throwable) obj;
    }
}
