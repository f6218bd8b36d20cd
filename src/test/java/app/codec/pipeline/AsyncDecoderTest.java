/*
 * Drives BufferDecoder through a subclass that upper-cases text. Inputs are dequeued, filled and
 * queued; decoding happens away from the test thread; outputs are polled until one appears. The
 * tests cover ordering with one output buffer, flush, flags, error reporting and which input
 * buffers may be queued.
 */
package app.codec.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import app.codec.decoder.BufferDecoder;
import app.codec.decoder.DecodeException;
import app.codec.decoder.DecodeInputBuffer;
import app.codec.decoder.DecodeOutputBuffer;

public class AsyncDecoderTest {

    /** Upper-cases its input; "bad" returns an error, "boom" throws. */
    static class UpperDecoder extends BufferDecoder {
        /**
         * Both lists are appended under the lock on decoded because decode runs apart from the
         * test thread that reads them. Index i of resets belongs to index i of decoded.
         */
        final List<String> decoded = new ArrayList<>();
        final List<Boolean> resets = new ArrayList<>();

        UpperDecoder(int inputs, int outputs) {
            super(inputs, outputs);
        }

        @Override
        public DecodeException decode(DecodeInputBuffer input, DecodeOutputBuffer output, boolean reset) {
            String s = new String(input.data, StandardCharsets.UTF_8);
            synchronized (decoded) {
                decoded.add(s);
                resets.add(reset);
            }
            if (s.equals("bad")) {
                return new DecodeException("bad input", null);
            }
            if (s.equals("boom")) {
                throw new IllegalStateException("boom");
            }
            output.data = s.toUpperCase().getBytes(StandardCharsets.UTF_8);
            return null;
        }
    }

    private UpperDecoder decoder;

    @After
    public void tearDown() {
        if (decoder != null) {
            decoder.release();
        }
    }

    private void queue(String s, int flags) {
        DecodeInputBuffer in = (DecodeInputBuffer) decoder.dequeueInputBuffer();
        in.data = s.getBytes(StandardCharsets.UTF_8);
        in.addFlags(flags);
        decoder.queueInputBuffer(in);
    }

    private DecodeOutputBuffer next() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Polls every 5 ms for up to 5 seconds. A null from dequeueOutputBuffer only means nothing
        // has been decoded yet.
        while (System.currentTimeMillis() < end) {
            DecodeOutputBuffer out = (DecodeOutputBuffer) decoder.dequeueOutputBuffer();
            if (out != null) {
                return out;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no output");
    }

    private static String text(DecodeOutputBuffer out) {
        return new String(out.data, StandardCharsets.UTF_8);
    }

    @Test
    public void decodesQueuedInputsInOrderAndReusesReleasedOutput() throws Exception {
        decoder = new UpperDecoder(2, 1);
        queue("a", 0);
        queue("b", 0);
        DecodeOutputBuffer first = next();
        assertEquals("A", text(first));
        // Only one output buffer: "b" is decoded once "A" is given back.
        first.release();
        assertEquals("B", text(next()));
        // The first decode after construction is not a reset.
        assertEquals(false, decoder.resets.get(0));
    }

    @Test
    public void flushDropsPendingInputAndOutputAndResetsNextDecode() throws Exception {
        decoder = new UpperDecoder(2, 1);
        queue("a", 0);
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // queuedOutputs is read under decoder.lock so the size is consistent while the decoder
            // may be adding to it. Size 1 means A fills the only output buffer.
            synchronized (decoder.lock) {
                if (decoder.queuedOutputs.size() == 1) {
                    break;
                }
            }
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        queue("b", 0); // waits: no free output
        // flush drops the queued A and the waiting b, so the next output must be C, and its decode
        // is flagged as a reset.
        decoder.flush();
        queue("c", 0);
        assertEquals("C", text(next()));
        assertEquals(true, decoder.resets.get(decoder.resets.size() - 1));
    }

    @Test
    public void flag4InputPassesThroughWithoutDecodeAndMinValueOutputIsDropped() throws Exception {
        decoder = new UpperDecoder(2, 2);
        // Integer.MIN_VALUE is the end-of-stream bit, as BitFlagsTest shows. x is decoded but its
        // output is dropped, so the first output seen belongs to y.
        queue("x", Integer.MIN_VALUE);
        queue("y", 4);
        DecodeOutputBuffer out = next();
        assertTrue(out.hasFlags(4));
        // y carried flag 4, so it reached the output without a decode: it has no data, and decoded
        // holds only x.
        assertNull(out.data);
        synchronized (decoder.decoded) {
            assertEquals(1, decoder.decoded.size());
            assertEquals("x", decoder.decoded.get(0));
        }
    }

    private static Exception errorOf(UpperDecoder d) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            try {
                // A non-null output makes assertNull throw an AssertionError. That is an Error,
                // not an Exception, so it escapes the catch and fails the test.
                assertNull(d.dequeueOutputBuffer());
            } catch (Exception e) {
                return e;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no error");
    }

    @Test
    public void decodeErrorSurfacesOnNextDequeue() throws Exception {
        decoder = new UpperDecoder(1, 1);
        queue("bad", 0);
        Exception returned = errorOf(decoder);
        assertEquals("bad input", returned.getMessage());
        // Released here because tearDown only releases whichever decoder the field holds at the
        // end.
        decoder.release();

        decoder = new UpperDecoder(1, 1);
        queue("boom", 0);
        Exception thrown = errorOf(decoder);
        assertTrue(thrown instanceof DecodeException);
        // An exception thrown by decode arrives wrapped in a DecodeException with it as the cause,
        // while a returned DecodeException arrives as is.
        assertTrue(thrown.getCause() instanceof IllegalStateException);
        try {
            decoder.dequeueInputBuffer();
            fail();
        } catch (Exception e) {
            // The error persists: after surfacing on output, the same instance is thrown again by
            // input calls.
            assertSame(thrown, e);
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void queueingABufferOtherThanTheDequeuedOneFails() {
        decoder = new UpperDecoder(1, 1);
        assertFalse(decoder.dequeueInputBuffer() == null);
        // The decoder refuses a buffer it did not hand out, even though one of its own is dequeued
        // and pending.
        decoder.queueInputBuffer(new DecodeInputBuffer());
    }
}
