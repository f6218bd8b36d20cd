package app.ui;

/**
 * Accepts a Throwable and does nothing with it. Any other argument fails the cast.
 */
public final class ErrorIgnorer implements s6.c_2 {
    @Override
    public void accept(Object obj) {
        Throwable it = (Throwable) obj;
    }
}
