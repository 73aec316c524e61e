/*
 * Encodes text as a QR code with ZXing's QRCodeWriter, using UTF-8 and the given quiet-zone
 * margin, then copies the resulting bit matrix into an ARGB bitmap of the requested size.
 */
package com.alvovex.treasureseeker.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRCodeUtils {

    /**
     * 生成内容的二维码图片, 黑码白底
     *
     * @param margin 四周留白, 以码点计
     * @return 内容无法编码时为null
     */
    public static Bitmap createImage(int width, int height, int margin, String content) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, margin);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            LogUtil.e("QRCodeUtils", "createImage: " + e);
            return null;
        }
        // The matrix is sampled over exactly width by height positions in row-major order, at
        // index y * width + x, black where a bit is set and white elsewhere.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width, matching the row-major layout of the pixel array.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
