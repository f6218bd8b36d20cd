/*
 * Static precondition checks: each one throws an exception with no message when its condition is
 * false.
 */
package app.common;

/**
 * @name PlaybackLauncher - 解码器的前置条件检查
 * @package app.common
 * @class PlaybackLauncher
 * @dscription 参数和状态检查
 */
public final class PlaybackLauncher {
    /**
     * Private, so this holder of static checks is never instantiated.
     */
    private PlaybackLauncher() {
    }

    /**
     * @description 检查参数
     * @param expression boolean 参数是否合法
     * @throws IllegalArgumentException 参数不合法
     */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * @description 检查状态
     * @param expression boolean 状态是否合法
     * @throws IllegalStateException 状态不合法
     */
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
