/*
 * Receives a Throwable from an Rx stream and drops it; any other type throws ClassCastException.
 */
package app.ui;

import io.reactivex.functions.Consumer;

public final class IgnoreErrorConsumer implements Consumer {
    // Errors are deliberately ignored
    @Override
    public final void accept(Object obj) {
        Throwable error = (Throwable) obj;
    }
}
