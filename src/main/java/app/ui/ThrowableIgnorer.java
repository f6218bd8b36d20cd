package app.ui;

/**
 * Accepts a Throwable and does nothing with it. Any other argument fails the cast.
 */
public final class ThrowableIgnorer implements s6.c_2 {
    @Override
    public void accept(Object th) {
        Throwable it = (Throwable) th;
    }
}
