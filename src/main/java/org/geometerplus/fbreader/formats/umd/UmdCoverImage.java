/*
 * Image proxy for a UMD book cover. Every data or size request builds a fresh UmdSectionImage with
 * no section index, which returns the cover array held in the reader's header, so the reader needs
 * to have parsed the cover record first.
 */
package org.geometerplus.fbreader.formats.umd;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImageProxy;
import org.geometerplus.zlibrary.core.image.ZLSingleImage;

public class UmdCoverImage extends ZLImageProxy {

    String mimeType = "image/auto";
    private final ZLFile file;
    private final UmdReader parser;
    
    UmdCoverImage(ZLFile file, UmdReader parser) {
        this.file = file;
        this.parser = parser;
    }
    
    /**
     * Reports zero width; no dimension is read from the cover.
     */
    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public String getFilePath() {
        return file.getPath();
    }

    @Override
    public ZLSingleImage readCover() {
        return new UmdSectionImage(org.geometerplus.zlibrary.core.util.MimeType.IMAGE_AUTO, parser);
    }


    /**
     * The uri is the book's path with "|cover" appended, for example /books/a.umd|cover.
     */
    @Override
    public String getUri() {
        StringBuilder sb = new StringBuilder();
        sb.append(file.getPath());
        sb.append("|cover");
        return sb.toString();
    }

    @Override
    public int getSize() {
        return new UmdSectionImage(org.geometerplus.zlibrary.core.util.MimeType.IMAGE_AUTO, parser).getSize();
    }
    
    public byte[] getCoverData() {    
        return new UmdSectionImage(org.geometerplus.zlibrary.core.util.MimeType.IMAGE_AUTO, parser).getData();
    }

}
