package org.geometerplus.zlibrary.ui.androidfly.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Encoded image bytes (PNG, JPEG, ...) that decode to a Bitmap of a wanted size.
 */
public final class ZLAndroidImageData {
	private final byte[] myData;

	ZLAndroidImageData(byte[] data) {
		myData = data;
	}

	/**
	 * The image scaled to fit in maxWidth x maxHeight, keeping its proportions; null when the bytes
	 * are not an image.
	 */
	public Bitmap getBitmap(int maxWidth, int maxHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(myData, 0, myData.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0 || maxWidth <= 0 || maxHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		final Bitmap bitmap = BitmapFactory.decodeByteArray(myData, 0, myData.length, options);
		if (bitmap == null) {
			return null;
		}
		final float scale = Math.min((float)maxWidth / bitmap.getWidth(), (float)maxHeight / bitmap.getHeight());
		final int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		final int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
			return bitmap;
		}
		final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
