package app.ui;

/**
 * Reads the message and discards it. Any non-Throwable argument fails the cast.
 */
public final class ThrowableMessageLogger implements s6.c_2 {
    @Override
    public void accept(Object th) {
        Throwable it = (Throwable) th;
        it.getMessage();
    }
}
