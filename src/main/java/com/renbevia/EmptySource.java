package com.renbevia;

import p6.e_2;
import p6.f_2;

/**
 * subscribe does nothing, so no value or completion is ever emitted.
 */
public final class EmptySource implements f_2<Object> {
    @Override
    public final void subscribe(e_2<Object> em) {}
}
