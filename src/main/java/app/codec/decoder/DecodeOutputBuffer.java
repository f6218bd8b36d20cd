/*
 * Output buffer holding decoded bytes and a fixed link to the decoder that owns it; release
 * returns the buffer to that decoder for reuse.
 */
package app.codec.decoder;

import app.codec.pipeline.OutputBuffer;

/**
 * @name DecodeOutputBuffer - 解码输出缓冲区
 * @package app.codec.decoder
 * @class DecodeOutputBuffer
 * @dscription 携带解码结果的输出缓冲区, 用完后由 release 还给所属的解码器
 */
public class DecodeOutputBuffer extends OutputBuffer {
    /** 所属的解码器 */
    private final BufferDecoder owner;
    /** 解码结果 */
    public byte[] data;

    public DecodeOutputBuffer(BufferDecoder owner) {
        this.owner = owner;
    }

    @Override
    public void clearFlags() {
        super.clearFlags();
        // Dropping the array means a buffer that is waiting unused does not keep the last decoded
        // data alive.
        this.data = null;
    }

    /**
     * @description 用完后把缓冲区还给解码器
     */
    public void release() {
        this.owner.recycleOutputBuffer(this);
    }
}
