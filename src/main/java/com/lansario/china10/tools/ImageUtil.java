/*
 * Decodes bitmaps at a reduced size in two passes: a bounds-only decode reads the image size, then
 * the real decode uses the largest power-of-two sample size that keeps both sides at least as
 * large as requested.
 */
package com.lansario.china10.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {
	//按需缩小后从文件读取图片
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	//按需缩小后从资源读取图片
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// For 2000x1500 with 400x300 requested: 2 gives 1000x750 and 4 gives 500x375, both large
		// enough, while 8 gives 250 wide, which is too small, so the result is 4. Unreadable
		// bounds leave outWidth at -1 and the result at 1.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight)
			inSampleSize *= 2;
		return inSampleSize;
	}
}
