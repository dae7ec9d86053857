/*
 * Format plugin for FictionBook files. Every book is accepted without reading a description, and
 * reading the model succeeds only when a new FB2Reader's readBook returns true. No cover is
 * offered.
 */
package org.geometerplus.fbreader.formats.fb2;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.JavaFormatPlugin;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

/**
 * FictionBook books: files whose extension is "fb2".
 */
public class FB2Plugin extends JavaFormatPlugin {
	public FB2Plugin() {
		super("fb2");
	}

	@Override
	public boolean supportsBook(Book book) {
		return true;
	}

	@Override
	public boolean supportsModel(BookModel model) {
		return new FB2Reader(model).readBook();
	}

	@Override
	public boolean supportsFile(ZLFile file) {
		return "fb2".equalsIgnoreCase(file.getExtension());
	}

	@Override
	public ZLImage getCover(Book book) {
		return null;
	}

	@Override
	public String getPluginCode(Book book) {
		// A fixed code, not the file type that native plugins return.
		return "flybook-fb2";
	}
}
