package org.geometerplus.fbreader.formats.chm;

import java.io.IOException;
import java.io.InputStream;

import org.chm.ChmBookFile;
import org.geometerplus.zlibrary.core.image.ZLStreamImage;
import org.geometerplus.zlibrary.core.util.MimeType;

/**
 * Image read lazily from one entry inside a CHM file.
 */
public class ChmImage extends ZLStreamImage {
	private String entryPath = "";
	private String mimeType = null;
	private final ChmBookFile chmBook;
	
	public ChmImage(MimeType type, ChmBookFile chmBook, String entryName) {
		super(type);
		this.chmBook = chmBook;
		this.entryPath = entryName;
	}
	
	public void markError() {
		// Marks the entry "err" in the book-wide status map, which every user of this ChmBookFile
		// shares.
		chmBook.entryStatus.put(entryPath, "err");
	}

	
	@Override
	public String getUri() {
		return this.chmBook.basePath + this.entryPath;
	}

	@Override
	public String getMimeType() {
		// The MIME type passed to the constructor.
		return super.getMimeType();
	}

	@Override
	public InputStream getInputStream() {
		// A read failure returns null instead of throwing, so callers must check.
		InputStream is = null;
		try {
			is = this.chmBook.openStream(this.entryPath);
		} catch (IOException e) {
			is = null;
		}
		return is;
	}
}
