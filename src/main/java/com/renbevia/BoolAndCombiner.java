package com.renbevia;

import s6.b_2;

/**
 * True only when both are true; a null argument throws on unboxing.
 */
public final class BoolAndCombiner implements b_2<Boolean, Boolean, Boolean> {
    @Override
    public final Boolean a(Boolean v1, Boolean v2) {return v1 && v2;}
}
