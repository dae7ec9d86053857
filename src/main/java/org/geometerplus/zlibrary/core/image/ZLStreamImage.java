/*
 * Base for images read from a stream, holding the MIME type given to the constructor.
 */
package org.geometerplus.zlibrary.core.image;

import java.io.InputStream;

import org.geometerplus.zlibrary.core.util.MimeType;

/**
 * An image whose data is read from a stream.
 */
public abstract class ZLStreamImage implements ZLImage {
	private final MimeType myMimeType;

	public ZLStreamImage(MimeType mimeType) {
		myMimeType = mimeType;
	}

	public String getMimeType() {
		// Null when the image was made without a MIME type.
		return myMimeType != null ? myMimeType.getName() : null;
	}

	public abstract String getUri();

	public abstract InputStream getInputStream();
}
