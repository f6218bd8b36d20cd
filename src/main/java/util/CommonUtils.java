/*
 * Static, stateless helpers. getQrBitmap encodes the text from getQrContent, which comes from the
 * Ethernet MAC, into a bitmap. Two one-line conversions pass a movie and a player through.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcelable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.linklib.utils.NetType;
import com.utils.AppMain;
import com.vod.db.datas.VodMovie;

import java.util.EnumMap;
import java.util.Map;

import player.PlayerHolder;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Helpers of the login and details pages.
 */
public final class CommonUtils {
    /**
     * Side of the QR image in pixels.
     */
    public static final int QR_SIZE = 360;

    private CommonUtils() {
    }

    /**
     * The text the login QR code carries: the device MAC, lower case without ':' (the same form
     * the page shows), by which the account of this device is recharged.
     */
    public static String getQrContent(Context context) {
        // For example AA:BB:CC:DD:EE:FF becomes aabbccddeeff. replaceAll takes a regex, but ':'
        // has no special meaning in one.
        return NetType.ETH.getMac(context).toLowerCase().replaceAll(":", "");
    }

    /**
     * The login QR code (black on white, QR_SIZE square) of getQrContent, or null when there is no
     * application context yet or the text cannot be encoded.
     */
    public static Bitmap getQrBitmap() {
        Context context = AppMain.ctx();
        if (context == null) {
            return null;
        }
        // The hints set the text's character set to UTF-8 and keep the quiet zone around the code
        // to one module, so more of the square is left for the code itself.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(getQrContent(context), BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        } catch (WriterException e) {
            return null;
        }
        // The bitmap takes the matrix's own size rather than QR_SIZE, so the loop never reads
        // outside what the matrix holds.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row-major: with width 360, the module at x 2, y 1 lands at
                // index 1 * 360 + 2 = 362.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The movie as the Parcelable a result bundle carries.
     */
    public static Parcelable toParcelable(VodMovie movie) {
        // This compiles only because VodMovie is itself a Parcelable, and the same object is
        // returned.
        return movie;
    }

    /**
     * The IjkMediaPlayer behind player, or null when there is none.
     */
    public static IjkMediaPlayer unwrapIjkPlayer(IMediaPlayer player) {
        return PlayerHolder.getPlayer(player);
    }
}
