/*
 * Combines two Boolean results into their logical AND, for zipping init streams.
 */
package com.renbevia;

import io.reactivex.functions.BiFunction;

public final class BoolAndCombiner implements BiFunction<Boolean, Boolean, Boolean> {
    @Override
    public final Boolean apply(Boolean v1, Boolean v2) {return v1 && v2;}
}
