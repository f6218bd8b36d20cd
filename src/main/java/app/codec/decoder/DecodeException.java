/*
 * Checked failure type that BufferDecoder passes to AsyncDecoder; it carries a message and the
 * underlying cause.
 */
package app.codec.decoder;

/**
 * @name DecodeException - 解码异常
 * @package app.codec.decoder
 * @class DecodeException
 * @dscription 解码失败时的异常
 */
public class DecodeException extends Exception {
    public DecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
