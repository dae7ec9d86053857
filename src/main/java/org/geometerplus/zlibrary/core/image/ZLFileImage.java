/*
 * Serves an image straight from a file: its path is the uri, and each getInputStream opens a new
 * stream from the file.
 */
package org.geometerplus.zlibrary.core.image;

import java.io.IOException;
import java.io.InputStream;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.util.MimeType;

/**
 * An image that is a whole file (or archive entry).
 */
public class ZLFileImage extends ZLStreamImage {
	private final ZLFile myFile;

	public ZLFileImage(MimeType mimeType, ZLFile file) {
		super(mimeType);
		myFile = file;
	}

	public ZLFile getFile() {
		return myFile;
	}

	@Override
	public String getUri() {
		return myFile.getPath();
	}

	@Override
	public InputStream getInputStream() {
		try {
			return myFile.getInputStream();
		} catch (IOException e) {
			// A file that cannot be opened gives null, as ZLImage allows.
			return null;
		}
	}
}
