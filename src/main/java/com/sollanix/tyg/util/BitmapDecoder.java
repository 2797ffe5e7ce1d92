/*
 * Decodes an image file at reduced resolution, then scales it to the requested width keeping its
 * aspect ratio.
 */
package com.sollanix.tyg.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDecoder {
	public static Bitmap decodeScaledBitmap(String path, int width,
			int height) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions, allocating no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int photoHeight = options.outHeight;
		int photoWidth = options.outWidth;
		int inSampleSize = 1;

		if (photoHeight > height || photoWidth > width) {
			int inSampleSizeHeight = Math
					.round((float) photoHeight / height);
			int inSampleSizeWidth = Math.round((float) photoWidth / width);
			// The smaller ratio keeps the decode at least as large as the target on one side; e.g.
			// 3000x2000 into 600x500 gives ratios 5 and 4, so sample size 4.
			inSampleSize = inSampleSizeHeight < inSampleSizeWidth ? inSampleSizeHeight
					: inSampleSizeWidth;
		}

		// Decode the image file into a Bitmap sized to fill the view

		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		Bitmap resizedBitmap = BitmapFactory.decodeFile(path,
				options);
		// A missing or undecodable file gives null.
		if (resizedBitmap == null) {
			return null;
		}
		// Decoded 750x500 scaled to width 600 gives height 400.
		int resizedHeight = options.outHeight * width / options.outWidth;
		return Bitmap.createScaledBitmap(resizedBitmap, width, resizedHeight,
				false);

	}
}
