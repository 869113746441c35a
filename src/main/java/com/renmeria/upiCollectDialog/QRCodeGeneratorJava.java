/*
 * Turns text into a square QR bitmap with a logo stamped over its centre. ZXing encodes the text
 * into a bit matrix, and each module is copied into a black or white ARGB pixel. A white square
 * slightly larger than the logo is painted before the logo is drawn on it. High error correction
 * lets the code still scan with its centre covered, and an encoding failure returns null.
 */
package com.renmeria.upiCollectDialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QRCodeGeneratorJava {

    private static final int SIZE = 600;

    /** QR code of text (error correction H) with the logo on a white square in the middle; null on failure. */
    public static Bitmap generateQRCodeWithLogo(Context context, String text, int logoRes) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // The quiet zone around the code is one module wide.
            hints.put(EncodeHintType.MARGIN, 1);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Width and height are read back from the matrix below instead of being taken from
            // SIZE.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);

            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major order: pixel (x, y) goes to y * width + x, matching the stride of
                    // width passed to setPixels.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            Drawable logo = ContextCompat.getDrawable(context, logoRes);
            // Without a drawable, the plain QR code is returned.
            if (logo != null) {
                // For a 600-pixel matrix: the logo is 120 px, pad is 12, and left and top are 240,
                // so the white square spans 228 to 372 and the logo 240 to 360.
                int logoSize = width / 5;
                int pad = logoSize / 10;
                int left = (width - logoSize) / 2;
                int top = (height - logoSize) / 2;
                Canvas canvas = new Canvas(bitmap);
                Paint white = new Paint();
                white.setColor(Color.WHITE);
                // Covering the modules first gives the logo a plain background and a clear border.
                canvas.drawRect(left - pad, top - pad, left + logoSize + pad, top + logoSize + pad, white);
                logo.setBounds(left, top, left + logoSize, top + logoSize);
                logo.draw(canvas);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
