package org.geometerplus.zlibrary.core.image;

import java.io.InputStream;

/**
 * An image of a book: a cover or a picture in the text.
 */
public interface ZLImage {
	String getUri();

	/**
	 * The image data, or null when it cannot be read.
	 */
	InputStream getInputStream();
}
