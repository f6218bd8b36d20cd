package app.ui;

import callbacks.ResultConsumer;

public final class IgnoreErrorConsumer implements ResultConsumer {
    // Errors are deliberately ignored
    @Override
    public final void accept(Object obj) {
        // The cast throws ClassCastException if the argument is not a Throwable.
        Throwable error = (Throwable) obj;
    }
}
