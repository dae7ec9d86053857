/*
 * Format plugin that connects UMD files to FBReader. supportsBook parses header records to fill
 * the book's title and author, supportsModel hands the model to UmdBookBuilder, and getCover runs
 * a limited parse that stops at the cover record.
 */
package org.geometerplus.fbreader.formats.umd;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.JavaFormatPlugin;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

public class UmdPlugin extends JavaFormatPlugin {

    private UmdReader reader;

    public UmdPlugin() {
        super("");
    }

    @Override
    public boolean supportsBook(Book book) {

        this.reader = new UmdReader();
        // readFile records the path and parses header records, stopping after the first one with
        // tag 0x04.
        boolean isUmdFile = this.reader.readFile(book.File.getPath());
        this.reader.getSectionCount();
        book.addAuthor(this.reader.header.author);
        book.setTitle(this.reader.header.title);
        return isUmdFile;
    }

    @Override
    public boolean supportsModel(BookModel model) {
        UmdBookBuilder builder = new UmdBookBuilder(model);
        boolean supportsThis = builder.readBook(model.Book.File);
        return supportsThis;
    }

    @Override
    public boolean supportsFile(ZLFile file) {
        return "".equalsIgnoreCase(file.getExtension());
    }

    @Override
    public ZLImage getCover(Book book) {
        this.reader = new UmdReader();
        // The limited read returns as soon as the cover body record is stored, so sections and
        // chapters stay empty in this reader.
        this.reader.readFileLimited(book.File.getPath(), book.File.size());
        UmdCoverImageFactory coverFactory = new UmdCoverImageFactory();
        return coverFactory.createCoverImage(book.File, this.reader);
    }

    @Override
    public String getPluginCode(Book book) {
        return "flybook-umd";
    }
}
