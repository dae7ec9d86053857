package org.geometerplus.zlibrary.core.image;

import java.io.InputStream;

/**
 * An image read only when it is first needed (readCover); synchronize() reads it at once.
 */
public abstract class ZLImageProxy implements ZLImage {
	private ZLStreamImage myImage;
	private boolean myIsSynchronized;

	public int getWidth() {
		return 0;
	}

	public int getHeight() {
		return 0;
	}

	/**
	 * Size of the image data in bytes, 0 when unknown.
	 */
	public int getSize() {
		return 0;
	}

	public abstract String getUri();

	public abstract String getFilePath();

	public abstract ZLStreamImage readCover();

	public final boolean isSynchronized() {
		return myIsSynchronized;
	}

	public final synchronized void synchronize() {
		if (!myIsSynchronized) {
			myImage = readCover();
			myIsSynchronized = true;
		}
	}

	/**
	 * The image read by readCover, or null.
	 */
	public final ZLStreamImage getRealImage() {
		synchronize();
		return myImage;
	}

	@Override
	public InputStream getInputStream() {
		final ZLStreamImage image = getRealImage();
		return image != null ? image.getInputStream() : null;
	}
}
