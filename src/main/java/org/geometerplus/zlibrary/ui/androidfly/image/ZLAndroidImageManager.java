package org.geometerplus.zlibrary.ui.androidfly.image;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.geometerplus.zlibrary.core.image.ZLImage;

/**
 * Turns the reader's images into data Android can decode.
 */
public final class ZLAndroidImageManager {
	private static final ZLAndroidImageManager ourInstance = new ZLAndroidImageManager();

	public static ZLAndroidImageManager Instance() {
		return ourInstance;
	}

	/**
	 * The image's bytes, or null when there is no image or its data cannot be read.
	 */
	public ZLAndroidImageData getImageData(ZLImage image) {
		if (image == null) {
			return null;
		}
		try {
			final InputStream stream = image.getInputStream();
			if (stream == null) {
				return null;
			}
			try {
				final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				final byte[] buffer = new byte[8192];
				for (int count = stream.read(buffer); count > 0; count = stream.read(buffer)) {
					bytes.write(buffer, 0, count);
				}
				return new ZLAndroidImageData(bytes.toByteArray());
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
