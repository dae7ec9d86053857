/*
 * Hands the reading of one file type to native methods. Reading a description and reading a model
 * each return an int status, and only 0 counts as success. A file matches when its extension
 * equals the type, ignoring case, and the plugin code is the type itself. Covers come back as
 * NativeFormatCover objects built from this plugin and the book.
 */
package org.geometerplus.fbreader.formats;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

/**
 * A format read by the native library NativeFormats-fly; the library makes these objects.
 */
public class NativeFormatPlugin extends FormatPlugin {
	public NativeFormatPlugin(String fileType) {
		super(fileType);
	}

	@Override
	public PluginType getType() {
		return PluginType.NATIVE;
	}

	@Override
	public boolean supportsBook(Book book) {
		return readMetaInfoNative(book) == 0;
	}

	private native int readMetaInfoNative(Book book);

	@Override
	public boolean supportsModel(BookModel model) {
		return readModelNative(model) == 0;
	}

	private native int readModelNative(BookModel model);

	@Override
	public boolean supportsFile(ZLFile file) {
		return supportedFileType().equalsIgnoreCase(file.getExtension());
	}

	@Override
	public ZLImage getCover(Book book) {
		return new NativeFormatCover(this, book);
	}

	/**
	 * Puts the cover image into box[0], or leaves it null.
	 */
	native void readCoverInternal(ZLFile file, ZLImage[] box);

	@Override
	public String getPluginCode(Book book) {
		return supportedFileType();
	}

	@Override
	public String toString() {
		return "NativeFormatPlugin [" + supportedFileType() + "]";
	}
}
