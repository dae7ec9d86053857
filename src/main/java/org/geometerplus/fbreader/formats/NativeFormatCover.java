/*
 * Lazy cover for a book handled by a native plugin. Width and height report 0, and both URI and
 * file path are the book file's path. The image itself is produced only when readCover asks the
 * plugin for it.
 */
package org.geometerplus.fbreader.formats;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.image.ZLImageProxy;
import org.geometerplus.zlibrary.core.image.ZLStreamImage;

class NativeFormatCover extends ZLImageProxy {
    final NativeFormatPlugin plugin;
    private final Book book;

    NativeFormatCover(NativeFormatPlugin plugin, Book book) {
        this.plugin = plugin;
        this.book = book;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public String getUri() {
        return book.File.getPath();
    }

    @Override
    public String getFilePath() {
        return book.File.getPath();
    }

    @Override
    public ZLStreamImage readCover() {
        // readCoverInternal writes its result into slot 0 of this array; if it leaves the slot
        // empty, readCover returns null.
        ZLImage[] image = new ZLImage[1];
        plugin.readCoverInternal(book.File, image);
        return (ZLStreamImage) image[0];
    }
}
