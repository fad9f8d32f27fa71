package net.posprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for the Xprinter SDK (net.posprinter) bitmap converter, which no package registry
 * serves. Turns a picture into the 1-bit rows of a TSPL BITMAP command: 8 pixels a byte, most
 * significant bit first, bit 1 = white (no dot), bit 0 = black dot.
 */
public class BitmapToByteData {

    public enum BmpType {
        Dithering, Threshold
    }

    public static byte[] downLoadBmpToSendTSCData(Bitmap bitmap, BmpType type) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int widthBytes = (w + 7) / 8;
        int[] gray = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = bitmap.getPixel(x, y);
                // transparent pixels count as white paper
                int a = Color.alpha(c);
                int g = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                gray[y * w + x] = (g * a + 255 * (255 - a)) / 255;
            }
        }
        byte[] out = new byte[widthBytes * h];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) 0xFF;
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int old = gray[y * w + x];
                boolean black = old < 128;
                if (type == BmpType.Dithering) {
                    // Floyd-Steinberg error diffusion
                    int err = old - (black ? 0 : 255);
                    if (x + 1 < w) gray[y * w + x + 1] += err * 7 / 16;
                    if (y + 1 < h) {
                        if (x > 0) gray[(y + 1) * w + x - 1] += err * 3 / 16;
                        gray[(y + 1) * w + x] += err * 5 / 16;
                        if (x + 1 < w) gray[(y + 1) * w + x + 1] += err / 16;
                    }
                }
                if (black) {
                    out[y * widthBytes + x / 8] &= (byte) ~(0x80 >> (x % 8));
                }
            }
        }
        return out;
    }
}
