/*
 * Lets the HTML reader handle files ending in htm or html, matching the extension without regard
 * to case.
 */
package org.geometerplus.fbreader.formats.html;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.JavaFormatPlugin;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

/**
 * HTML books: files whose extension is "htm" or "html".
 */
public class HtmlPlugin extends JavaFormatPlugin {
	public HtmlPlugin() {
		super("html");
	}

	@Override
	public boolean supportsBook(Book book) {
		// Accepts every book; the choice of files is made by supportsFile.
		return true;
	}

	@Override
	public boolean supportsModel(BookModel model) {
		// Reads the whole book into the model, and returns readBook's result as the answer.
		return new HtmlBookReader(model).readBook();
	}

	@Override
	public boolean supportsFile(ZLFile file) {
		return "html".equalsIgnoreCase(file.getExtension()) || "htm".equalsIgnoreCase(file.getExtension());
	}

	@Override
	public ZLImage getCover(Book book) {
		return null;
	}

	@Override
	public String getPluginCode(Book book) {
		return "flybook-html";
	}
}
