/*
 * Callable handed to b_2's static initializer; it returns the main-looper scheduler held in
 * b_2.a_2.
 */
package o6;

import java.util.concurrent.Callable;

/** Supplies the main-thread scheduler. */
public final class a_2 implements Callable {
    public static final a_2 c = new a_2();

    @Override
    public final Object call() {
        return b_2.a_2.a;
    }
}
