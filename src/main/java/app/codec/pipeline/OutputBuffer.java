package app.codec.pipeline;

/**
 * @name OutputBuffer - 输出缓冲区
 * @package app.codec.pipeline
 * @class OutputBuffer
 * @dscription 解码器取出的缓冲区
 */
public abstract class OutputBuffer extends BitFlags {
}
