package com.telritec.mobile.common.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Util class to blur a bitmap. A box blur runs along the rows, then along the columns; several
 * calls in a row get close to a gaussian blur.
 */
public class BlurBuilder {

	/**
	 * Blur a bitmap into a new one of the same size
	 *
	 * @param context the context of the caller
	 * @param image the bitmap to blur, left unchanged
	 * @param radius the number of pixels on each side of a pixel averaged with it
	 * @return the blurred bitmap
	 */
	public static Bitmap blur(Context context, Bitmap image, float radius) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		int[] transposed = new int[width * height];
		image.getPixels(pixels, 0, width, 0, 0, width, height);

		// Each pass writes its output transposed, so the second pass blurs the columns and puts
		// the pixels back in place.
		blurRows(pixels, transposed, width, height, Math.round(radius));
		blurRows(transposed, pixels, height, width, Math.round(radius));

		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, width, 0, 0, width, height);
		return blurred;
	}

	/**
	 * Average each pixel with the radius pixels on each side of its row (the edge pixels stand
	 * for those outside the row) and write the result at the transposed place.
	 */
	private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
		int count = 2 * radius + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = in[row + clamp(i, width)];
				a += p >>> 24;
				r += (p >> 16) & 0xFF;
				g += (p >> 8) & 0xFF;
				b += p & 0xFF;
			}
			for (int x = 0; x < width; x++) {
				out[x * height + y] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
				// Slide the window one pixel: add the pixel entering, remove the one leaving.
				int pIn = in[row + clamp(x + radius + 1, width)];
				int pOut = in[row + clamp(x - radius, width)];
				a += (pIn >>> 24) - (pOut >>> 24);
				r += ((pIn >> 16) & 0xFF) - ((pOut >> 16) & 0xFF);
				g += ((pIn >> 8) & 0xFF) - ((pOut >> 8) & 0xFF);
				b += (pIn & 0xFF) - (pOut & 0xFF);
			}
		}
	}

	private static int clamp(int index, int size) {
		return index < 0 ? 0 : (index >= size ? size - 1 : index);
	}
}
