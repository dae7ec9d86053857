package org.geometerplus.zlibrary.core.image;

import java.io.InputStream;

import org.geometerplus.zlibrary.core.util.MimeType;

/**
 * A cover image: a path, a url that identifies it and a stream of its data.
 */
public abstract class ZLSingleImage extends ZLStreamImage {
	public ZLSingleImage(MimeType mimeType) {
		super(mimeType);
	}

	public abstract String getCoverPath();

	public abstract String getCoverUrl();

	public abstract InputStream openCoverStream();

	@Override
	public String getUri() {
		return getCoverUrl();
	}

	@Override
	public InputStream getInputStream() {
		return openCoverStream();
	}
}
