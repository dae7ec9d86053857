/*
 * Lets the PalmDoc reader handle files ending in pdb or prc, whatever the case.
 */
package org.geometerplus.fbreader.formats.pdb;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.JavaFormatPlugin;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

/**
 * PalmDoc books: files whose extension is "pdb" or "prc".
 */
public class PdbPlugin extends JavaFormatPlugin {
	public PdbPlugin() {
		super("pdb");
	}

	@Override
	public boolean supportsBook(Book book) {
		// Accepts every book; the choice of files is made by supportsFile.
		return true;
	}

	@Override
	public boolean supportsModel(BookModel model) {
		// Reads the text of the book's file into the model; the result of that read is the answer.
		return new PalmDocReader(model).readBookText(model.Book.File);
	}

	@Override
	public boolean supportsFile(ZLFile file) {
		return "pdb".equalsIgnoreCase(file.getExtension()) || "prc".equalsIgnoreCase(file.getExtension());
	}

	@Override
	public ZLImage getCover(Book book) {
		return null;
	}

	@Override
	public String getPluginCode(Book book) {
		return "flybook-pdb";
	}
}
