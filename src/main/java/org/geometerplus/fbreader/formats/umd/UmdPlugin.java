package org.geometerplus.fbreader.formats.umd;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.a;
import org.geometerplus.fbreader.formats.c_2;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

public class UmdPlugin extends c_2 {

    private UmdReader reader;

    public UmdPlugin() {
        super("");
    }

    @Override
    public boolean a(Book paramBook) {

        this.reader = new UmdReader();
        boolean isUmdFile = this.reader.readFile(paramBook.File.getPath());
        this.reader.getSectionCount();
        paramBook.addAuthor(this.reader.header.author);
        paramBook.setTitle(this.reader.header.title);
        return isUmdFile;
    }

    @Override
    public boolean a(a paramFBTextKind) {
        UmdBookBuilder localUmdBookBuilder = new UmdBookBuilder(paramFBTextKind);
        boolean supportsThis = localUmdBookBuilder.readBook(paramFBTextKind.Book.File);
        return supportsThis;
    }

    @Override
    public boolean a(ZLFile paramZLFile) {
        return "".equalsIgnoreCase(paramZLFile.h());
    }

    @Override
    public ZLImage b(Book paramBook) {
        this.reader = new UmdReader();
        this.reader.readFileLimited(paramBook.File.getPath(), paramBook.File.size());
        UmdCoverImageFactory localUmdCoverImageFactory = new UmdCoverImageFactory();
        return localUmdCoverImageFactory.createCoverImage(paramBook.File, this.reader);
    }

    @Override
    public String c(Book paramBook) {
        return "flybook-umd";
    }
}
