/*
 * Loads a downscaled bitmap from an image file.
 */
package com.normero.android.devlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PictureUtil {

	/** 按 480x800 缩小读取图片 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// Doubles the sample size while halving again still leaves the height at least 800 or the
		// width at least 480. Example: a 1080x1920 photo gets 2 and decodes at 540x960. An
		// unreadable file reports sizes of -1, keeps 1 and decodes to null.
		while (options.outHeight / (inSampleSize * 2) >= 800 || options.outWidth / (inSampleSize * 2) >= 480) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
