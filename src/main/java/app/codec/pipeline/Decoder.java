package app.codec.pipeline;

/**
 * @name Decoder - 解码器
 * @package app.codec.pipeline
 * @class Decoder
 * @dscription 解码器: 取出空的输入缓冲区, 填好后送入, 再取出解码后的输出缓冲区
 */
public interface Decoder {
    /**
     * @description 取出一个空的输入缓冲区
     * @return Object 输入缓冲区, 没有空闲的时返回 null
     */
    Object dequeueInputBuffer();

    /**
     * @description 送入填好的输入缓冲区
     * @param inputBuffer Object 最近一次 dequeueInputBuffer 取出的输入缓冲区
     */
    void queueInputBuffer(Object inputBuffer);

    /**
     * @description 取出一个解码后的输出缓冲区
     * @return Object 输出缓冲区, 还没有解码结果时返回 null
     */
    Object dequeueOutputBuffer();

    /**
     * @description 丢弃所有未完成的输入和输出
     */
    void flush();

    /**
     * @description 释放解码器
     */
    void release();
}
