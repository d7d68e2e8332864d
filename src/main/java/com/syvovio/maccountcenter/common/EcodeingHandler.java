/*
 * Renders text as a QR code into an ARGB bitmap, one pixel per matrix cell.
 */
package com.syvovio.maccountcenter.common;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**二维码的生成*/
public class EcodeingHandler {

	/**把content编成widthAndHeight像素见方的二维码Bitmap，黑色模块，白色底。*/
	public static Bitmap createQRCode(String content, int widthAndHeight) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight);
		// The sizes are read back from the matrix instead of reusing widthAndHeight, so the pixel
		// array and the bitmap always match it.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major index: in a 200-wide matrix, cell (3, 1) lands at 1 * 200 + 3 = 203.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
