/*
 * Fixes AsyncDecoder to the DecodeInputBuffer and DecodeOutputBuffer types with DecodeException as
 * the failure type. It also gives output buffers a way back to their decoder through
 * recycleOutputBuffer.
 */
package app.codec.decoder;

import app.codec.pipeline.AsyncDecoder;

/**
 * @name BufferDecoder - 缓冲区解码器
 * @package app.codec.decoder
 * @class BufferDecoder
 * @dscription 把 DecodeInputBuffer 解码到 DecodeOutputBuffer, 子类实现 decode
 */
public abstract class BufferDecoder extends AsyncDecoder<DecodeInputBuffer, DecodeOutputBuffer, DecodeException> {

    /**
     * @param inputBufferCount int 输入缓冲区数目
     * @param outputBufferCount int 输出缓冲区数目
     */
    protected BufferDecoder(int inputBufferCount, int outputBufferCount) {
        // Only the arrays are allocated here, with every slot null; the counts fix how many
        // buffers each side can hold.
        super(new DecodeInputBuffer[inputBufferCount], new DecodeOutputBuffer[outputBufferCount]);
    }

    /**
     * @description 收回调用者用完的输出缓冲区, 并唤醒等待输出缓冲区的解码线程
     * @param buffer DecodeOutputBuffer 输出缓冲区
     */
    final void recycleOutputBuffer(DecodeOutputBuffer buffer) {
        // Release and signal run together under the base's lock, so a waiting thread wakes only
        // after the buffer is back.
        synchronized (this.lock) {
            releaseOutputBuffer(buffer);
            signalWaiter();
        }
    }
}
