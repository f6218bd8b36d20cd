/*
 * Decodes buffers on its own background thread, passing them between free pools and queues under
 * one lock. A caller takes a free input with dequeueInputBuffer, fills it and returns it with
 * queueInputBuffer. The thread pairs the oldest queued input with a free output, runs decode
 * outside the lock, then either queues the output for dequeueOutputBuffer or puts it back in the
 * pool. flush returns waiting buffers to the pools and marks the next decode as a reset, and a
 * decode error is stored and rethrown on the caller's next call.
 */
package app.codec.pipeline;

import java.util.LinkedList;
import java.util.Objects;

import app.codec.decoder.BufferDecoder;
import app.codec.decoder.DecodeException;
import app.codec.decoder.DecodeInputBuffer;
import app.codec.decoder.DecodeOutputBuffer;
import app.common.PlaybackLauncher;

/**
 * @name AsyncDecoder - 异步解码器
 * @package app.codec.pipeline
 * @class AsyncDecoder
 * @dscription 异步解码器
 */
public abstract class AsyncDecoder<I extends InputBuffer, O extends OutputBuffer, E extends Exception> implements Decoder {
    /** 解码线程 */
    public final Thread decodeThread;
    /** 同步锁 */
    public final Object lock;
    public final LinkedList<I> queuedInputs;
    public final LinkedList<O> queuedOutputs;
    /**
     * Free inputs are kept as a stack: slots below availableInputCount are free, and both taking
     * and returning a buffer work at that index.
     */
    public final I[] availableInputs;
    public final O[] availableOutputs;
    /** @description 有效的输入缓冲区数目 */
    public int availableInputCount;
    /** @description 有效的输出缓冲区数目 */
    public int availableOutputCount;
    /**
     * The input that has been handed out and not yet queued back; only one may be out at a time.
     */
    public I currentInput;
    /**
     * @description 异步解码器的异常
     */
    public E exception;
    /**
     * Read and cleared by the decode thread, which passes the value to decode as reset.
     */
    public boolean flushed;
    public boolean released;


    /**
     * @description 实例化一个异步解码器
     * @param inputBuffers I[] 输入缓冲区数组
     * @param outputBuffers O[] 输出缓冲区数组
     */
    public AsyncDecoder(I[] inputBuffers, O[] outputBuffers) {
        this.lock = new Object();
        this.queuedInputs = new LinkedList();
        this.queuedOutputs = new LinkedList();
        this.availableInputs = inputBuffers;
        this.availableInputCount = this.availableInputs.length;
        for (int i = 0; i < this.availableInputCount; i++) {
            this.availableInputs[i] = (I) new DecodeInputBuffer();
        }
        this.availableOutputs = outputBuffers;
        this.availableOutputCount = this.availableOutputs.length;
        for (int i = 0; i < this.availableOutputCount; i++) {
            // The cast requires the subclass to also be a BufferDecoder, or construction fails
            // with a ClassCastException.
            this.availableOutputs[i] = (O) new DecodeOutputBuffer((BufferDecoder) this);
        }
        // Loops on decodeOne until it returns false on release or a decode error; the thread
        // starts at once but waits inside decodeOne until it has work or is released.
        this.decodeThread = new Thread() {
            @Override
            public final void run() {
                AsyncDecoder asyncDecoder = AsyncDecoder.this;
                Objects.requireNonNull(asyncDecoder);
                try {
                    do {
                    } while (asyncDecoder.decodeOne());
                    return;
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        this.decodeThread.start();
    }

    @Override
    public final void queueInputBuffer(Object inputBuffer) {
        I input = (I) ((InputBuffer) inputBuffer);
        synchronized (this.lock) {
            maybeThrowException();
            // Only the buffer last returned by dequeueInputBuffer may be queued.
            PlaybackLauncher.checkArgument(input == this.currentInput);
            this.queuedInputs.addLast(input);
            signalWaiter();
            this.currentInput = null;
        }
    }

    @Override
    public final Object dequeueOutputBuffer() {
        synchronized (this.lock) {
            maybeThrowException();
            O o = null;
            if (!this.queuedOutputs.isEmpty()) {
                o = this.queuedOutputs.removeFirst();
            }
            return o;
        }
    }

    @Override
    public final Object dequeueInputBuffer() {
        synchronized (this.lock) {
            maybeThrowException();
            PlaybackLauncher.checkState(this.currentInput == null);
            int inCount = availableInputCount;
            // Takes the top of the free stack: with 3 free, slot 2 is handed out and the count
            // becomes 2; with none, null comes back.
            I in = inCount == 0 ? null : this.availableInputs[this.availableInputCount = inCount - 1];
            this.currentInput = in;
            return in;
        }
    }

    public final boolean decodeOne() throws InterruptedException {
        boolean reset;
        I input;
        O output;
        synchronized (this.lock) {
            while (!this.released) {
                if (canDecodeBuffer()) {
                    break;
                }
                lock.wait();
            }
            if (this.released) {
                return false;
            }
            input = this.queuedInputs.removeFirst();
            output = this.availableOutputs[--this.availableOutputCount];
            // Clearing flushed as it is read means one flush resets exactly the next decode.
            reset = this.flushed;
            this.flushed = false;
        }

        // An input carrying flag 4 is not decoded; only that flag is copied to its output.
        if (input.hasFlags(4)) {
            output.addFlags(4);
        } else {
            // 传递数据流结束标记
            if (input.isEndOfStream()) {
                output.addFlags(Integer.MIN_VALUE);
            }

            // Unchecked errors and out-of-memory are wrapped and stored like a returned error, so
            // callers see them too.
            try {
                this.exception = decode(input, output, reset);
            } catch (RuntimeException e) {
                this.exception = (E) new DecodeException("Unexpected decode error", e);
            } catch (OutOfMemoryError e) {
                this.exception = (E) new DecodeException("Unexpected decode error", e);
            }

            if (this.exception != null) {
                synchronized (this.lock) {
                    return false;
                }
            }
        }

        synchronized (this.lock) {
            // flushed is checked again because a flush during decode makes this output stale, so
            // it returns to the pool; end-of-stream outputs are also pooled, never queued.
            if (this.flushed) {
                releaseOutputBuffer(output);
            } else if (output.isEndOfStream()) {
                releaseOutputBuffer(output);
            } else {
                this.queuedOutputs.addLast(output);
            }
            releaseInputBuffer(input);
        }
        return true;
    }

    /**
     * 解码
     * @param input 输入缓冲区
     * @param output 输出缓冲区
     * @param reset 是否重置
     */
    public abstract E decode(I input, O output, boolean reset);

    @Override
    public final void flush() {
        synchronized (this.lock) {
            // Buffers the decode thread has already taken are not touched here; their output is
            // dropped by the second flushed check in decodeOne.
            this.flushed = true;
            if (this.currentInput != null) {
                releaseInputBuffer(this.currentInput);
                this.currentInput = null;
            }
            while (!this.queuedInputs.isEmpty()) {
                releaseInputBuffer(this.queuedInputs.removeFirst());
            }
            while (!this.queuedOutputs.isEmpty()) {
                releaseOutputBuffer(this.queuedOutputs.removeFirst());
            }
        }
    }

    @Override
    public final void release() {
        synchronized (this.lock) {
            this.released = true;
            this.lock.notify();
        }
        try {
            this.decodeThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public final void signalWaiter() {
        if (!this.queuedInputs.isEmpty() && this.availableOutputCount > 0) {
            this.lock.notify();
        }
    }

    /**
     * @description 检测是否有可解码的缓冲
     * @return boolean 是否有可解码的缓冲
     */
    private boolean canDecodeBuffer() {
        return (this.queuedInputs.isEmpty() || this.availableOutputCount <= 0) ? false : true;
    }

    /**
     * @description 释放输入缓冲区
     * @param buffer I 输入缓冲区
     */
    public final void releaseInputBuffer(I buffer) {
        buffer.clearFlags();
        this.availableInputs[this.availableInputCount++] = buffer;
    }

    /**
     * @description 释放输出缓冲区
     * @param buffer O 输出缓冲区
     */
    public final void releaseOutputBuffer(O buffer) {
        buffer.clearFlags();
        this.availableOutputs[this.availableOutputCount++] = buffer;
    }

    public final void maybeThrowException() {
        if (this.exception != null) {
            // The stored exception stays set, so later calls to the queue and dequeue methods
            // throw it again, checked or not.
            throw AsyncDecoder.<RuntimeException>sneakyThrow(this.exception);
        }
    }

    /** 抛出解码线程记录的异常，不要求声明受检异常 */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
