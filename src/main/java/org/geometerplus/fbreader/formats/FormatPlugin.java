/*
 * Base type for a book format handler. The file type string is fixed at construction and returned
 * by supportedFileType. Subclasses report their plugin type, decide whether they accept a book, a
 * model or a file, and supply a cover and a plugin code.
 */
package org.geometerplus.fbreader.formats;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

public abstract class FormatPlugin {

    private final String fileType;

    public abstract PluginType getType();

    protected FormatPlugin(String fileType) {
        this.fileType = fileType;
    }

    public final String supportedFileType() {
        return fileType;
    }

    public abstract boolean supportsBook(Book book);

    public abstract boolean supportsModel(BookModel bookModel);

    public abstract boolean supportsFile(ZLFile file);

    public abstract ZLImage getCover(Book book);

    public abstract String getPluginCode(Book book);
}
