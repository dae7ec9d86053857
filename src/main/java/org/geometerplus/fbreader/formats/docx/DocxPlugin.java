/*
 * Java plugin for docx files. supportsFile matches by extension, and supportsModel parses the file
 * into the model through DocxBookReader. Covers come from the book's cover file path.
 */
package org.geometerplus.fbreader.formats.docx;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.JavaFormatPlugin;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

public class DocxPlugin extends JavaFormatPlugin {

	public DocxPlugin() {
		super("docx");
	}

	@Override
	public boolean supportsBook(Book book) {
		// Every book is accepted, and each call adds the author name docx to it.
		book.addAuthor("docx");
		return true;
	}

	@Override
	public boolean supportsModel(BookModel bookModel) {
		// Accepting a model means parsing the file into it. readBook returns false when the file
		// cannot be read or parsed.
		DocxBookReader br = new DocxBookReader(bookModel);
		return br.readBook(bookModel.Book.File);
	}

	@Override
	public boolean supportsFile(ZLFile file) {
		// The extension match ignores case, so DOCX also matches.
		return "docx".equalsIgnoreCase(file.getExtension());
	}

	@Override
	public ZLImage getCover(Book book) {
		// There is no cover when the cover file name is missing or shorter than 10 characters;
		// otherwise DocxCover reads that file directly, not from an archive.
		return (book.getCoverfile()==null || book.getCoverfile().length()<10)? null : new DocxCover(book);
	}

	@Override
	public String getPluginCode(Book book) {
		return "flybook-docx";
	}

}
