package app.codec.pipeline;

/**
 * @name BitFlags - 传递媒体流状态的标记位
 * @package app.codec.pipeline
 * @class BitFlags
 * @dscription 传递媒体流状态的标记位
 */
public abstract class BitFlags {
    /**
     * @description 标记位
     */
    public int bits;

    /**
     * @description 标记媒体流状态
     * @param flags int 状态标记
     * @return void
     */
    public final void addFlags(int flags) {
        // Combines with the existing bits; flags already set stay set.
        this.bits = flags | this.bits;
    }

    /**
     * @description 清除所有的标记位
     */
    public void clearFlags() {
        this.bits = 0;
    }

    /**
     * @description 检测是否携带指定的标记位
     * @param flags int 状态标记
     * @return boolean 是否携带指定的状态标记
     */
    public final boolean hasFlags(int flags) {
        // True only when every bit in flags is set, so hasFlags(0) is always true.
        return (this.bits & flags) == flags;
    }

    /**
     * @description 检测是否是数据流结束标记
     */
    public final boolean isEndOfStream() {
        // The sign bit, Integer.MIN_VALUE, is the end-of-stream flag.
        return hasFlags(Integer.MIN_VALUE);
    }
}
