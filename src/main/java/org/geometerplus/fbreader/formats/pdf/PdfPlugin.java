/*
 * Registers the "pdf" plugin, which accepts files whose extension is pdf, xps or cbz in any case.
 * supportsBook tags every book with an author and the GBK encoding and always accepts it.
 * supportsModel delegates to PdfBookReader, and a cover is offered only when the book names a long
 * enough cover file.
 */
package org.geometerplus.fbreader.formats.pdf;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.JavaFormatPlugin;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

public class PdfPlugin extends JavaFormatPlugin {
    public PdfPlugin() {
        super("pdf");
    }

    @Override
    public boolean supportsBook(Book book) {
        // Changes the book before answering: every call adds the author "Pdf" and sets GBK.
        book.addAuthor("Pdf");
        book.setEncoding("GBK");
        return true;
    }

    @Override
    public boolean supportsModel(BookModel model) {
       	return (new PdfBookReader(model)).readBookFile(model.Book.File);
    }

    
	@Override
	public boolean supportsFile(ZLFile file) {
		return "pdf".equalsIgnoreCase(file.getExtension()) || 
				"xps".equalsIgnoreCase(file.getExtension()) || 
				"cbz".equalsIgnoreCase(file.getExtension());
	}

	@Override
    public ZLImage getCover(Book book) {
        // A null cover string, or one shorter than 10 characters, gives no cover; a 9-character
        // path returns null.
        return (book.getCoverfile() != null && book.getCoverfile().length()>=10) ? new PdfCoverImage(book) : null;
    }

	@Override
    public String getPluginCode(Book book) {
        return "flybook-pdf";
    }
}
