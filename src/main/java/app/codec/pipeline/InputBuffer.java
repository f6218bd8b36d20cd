package app.codec.pipeline;

/**
 * @name InputBuffer - 输入缓冲区
 * @package app.codec.pipeline
 * @class InputBuffer
 * @dscription 送入解码器的缓冲区
 */
public abstract class InputBuffer extends BitFlags {
}
