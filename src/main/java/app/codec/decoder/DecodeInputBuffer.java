/*
 * Input buffer carrying encoded bytes; clearFlags also drops the byte array, so a reused buffer
 * does not keep the previous input.
 */
package app.codec.decoder;

import app.codec.pipeline.InputBuffer;

/**
 * @name DecodeInputBuffer - 解码输入缓冲区
 * @package app.codec.decoder
 * @class DecodeInputBuffer
 * @dscription 携带待解码数据的输入缓冲区
 */
public class DecodeInputBuffer extends InputBuffer {
    /** 待解码的数据 */
    public byte[] data;

    @Override
    public void clearFlags() {
        super.clearFlags();
        this.data = null;
    }
}
