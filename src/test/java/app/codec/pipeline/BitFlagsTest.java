/*
 * Checks BitFlags through an empty anonymous subclass. addFlags ORs bits in, hasFlags needs every
 * bit asked for, Integer.MIN_VALUE reads as end of stream, and clearFlags zeroes them all.
 */
package app.codec.pipeline;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BitFlagsTest {

    @Test
    public void addCombinesHasNeedsEveryBitAndClearResets() {
        BitFlags flags = new BitFlags() {
        };
        flags.addFlags(1);
        flags.addFlags(Integer.MIN_VALUE);
        assertTrue(flags.hasFlags(1 | Integer.MIN_VALUE));
        assertTrue(flags.isEndOfStream());
        assertFalse(flags.hasFlags(1 | 2));
        flags.clearFlags();
        assertFalse(flags.hasFlags(1));
        assertFalse(flags.isEndOfStream());
    }
}
