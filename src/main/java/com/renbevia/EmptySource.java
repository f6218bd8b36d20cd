/*
 * Emits nothing and never completes; subscribers receive no item and no terminal event.
 */
package com.renbevia;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class EmptySource implements ObservableOnSubscribe<Object> {
    @Override
    public final void subscribe(ObservableEmitter<Object> em) {}
}
