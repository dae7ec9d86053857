/*
 * Lets the ePub reader handle files whose extension is epub, matching without regard to case.
 */
package org.geometerplus.fbreader.formats.oeb;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.JavaFormatPlugin;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

/**
 * ePub (OEB) books: files whose extension is "epub".
 */
public class OEBPlugin extends JavaFormatPlugin {
	public OEBPlugin() {
		super("epub");
	}

	@Override
	public boolean supportsBook(Book book) {
		// Accepts every book; files are chosen by supportsFile.
		return true;
	}

	@Override
	public boolean supportsModel(BookModel model) {
		// Reads the whole ePub into the model and returns that result.
		return new OEBBookReader(model).readBook();
	}

	@Override
	public boolean supportsFile(ZLFile file) {
		return "epub".equalsIgnoreCase(file.getExtension());
	}

	@Override
	public ZLImage getCover(Book book) {
		return null;
	}

	@Override
	public String getPluginCode(Book book) {
		return "flybook-epub";
	}
}
