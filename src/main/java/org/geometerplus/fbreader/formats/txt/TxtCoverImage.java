/*
 * Exposes a book's cover file as an auto-typed image. The URL and the path both hold the string
 * from book.getCoverfile(), and openCoverStream reads from that path.
 */
package org.geometerplus.fbreader.formats.txt;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.core.image.ZLSingleImage;
import org.geometerplus.zlibrary.core.util.MimeType;

public class TxtCoverImage extends ZLSingleImage {

	private String coverFile = null;
    private String coverPath = null;

    public TxtCoverImage(Book book) {
        super(MimeType.IMAGE_AUTO);
        
        coverFile = book.getCoverfile();
        coverPath = book.getCoverfile();
    }
    
    @Override
    public String getCoverPath() {
        return coverPath;
    }
    
    @Override
    public String getCoverUrl() {
        return coverFile;
    }

	/**
	 * Returns null when the path is null or cannot be opened, because every exception is
	 * swallowed; the caller owns and closes any stream returned.
	 */
	@Override
	public InputStream openCoverStream() {
    	FileInputStream fis = null;

        try {
        	File file = new File(coverPath);
        	fis = new FileInputStream(file);
		} catch (Exception e) {
		}
        return fis;
	}

}
