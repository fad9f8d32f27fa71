package com.daldadex.comgestonline.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws a barcode (zxing encoder) as a black and white bitmap.
 */
public class BarCodeEncoder {
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	public BarCodeEncoder() {
	}

	/**
	 * Encodes contents in the given format at width x height pixels; null contents give null.
	 */
	public Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
		if (contents == null) {
			return null;
		}
		BitMatrix result = new MultiFormatWriter().encode(contents, format, width, height);
		int w = result.getWidth();
		int h = result.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			int offset = y * w;
			for (int x = 0; x < w; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
