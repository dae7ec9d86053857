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
    public boolean supportsBook(Book paramBook) {

        this.reader = new UmdReader();
        boolean isUmdFile = this.reader.readFile(paramBook.File.getPath());
        this.reader.getSectionCount();
        paramBook.addAuthor(this.reader.header.author);
        paramBook.setTitle(this.reader.header.title);
        return isUmdFile;
    }

    @Override
    public boolean supportsModel(BookModel paramFBTextKind) {
        UmdBookBuilder localUmdBookBuilder = new UmdBookBuilder(paramFBTextKind);
        boolean supportsThis = localUmdBookBuilder.readBook(paramFBTextKind.Book.File);
        return supportsThis;
    }

    @Override
    public boolean supportsFile(ZLFile paramZLFile) {
        return "".equalsIgnoreCase(paramZLFile.getExtension());
    }

    @Override
    public ZLImage getCover(Book paramBook) {
        this.reader = new UmdReader();
        this.reader.readFileLimited(paramBook.File.getPath(), paramBook.File.size());
        UmdCoverImageFactory localUmdCoverImageFactory = new UmdCoverImageFactory();
        return localUmdCoverImageFactory.createCoverImage(paramBook.File, this.reader);
    }

    @Override
    public String getPluginCode(Book paramBook) {
        return "flybook-umd";
    }
}
