package org.geometerplus.fbreader.formats.docx;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipFile;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.core.image.ZLSingleImage;
import org.geometerplus.zlibrary.core.util.MimeType;

/**
 * Image stored as an entry inside a zip archive.
 */
public class DocxCover extends ZLSingleImage{

	 private String coverEntry=null;	 
	 private String zipPath=null;	
	  /**
	   * path is the archive file. coverEntry is the entry inside it, such as "word/" plus a
	   * relationship target from resolveRelation.
	   */
	  public DocxCover(String path, String coverEntry) {
	        super(MimeType.IMAGE_AUTO);
	        this.coverEntry=coverEntry;
	        this.zipPath=path;
	    }

	  
	   public DocxCover(Book book) {
	        super(MimeType.IMAGE_AUTO);
	        this.coverEntry= book.getCoverfile();
	        this.zipPath=null;
	    }
	   
	    @Override
	    public String getCoverUrl() {
	    	// Combines archive path and entry name, so the same entry in different archives gets
	    	// distinct ids.
	    	return this.zipPath+this.coverEntry;
	    }

	    @Override
	    public String getCoverPath() {
	        return coverEntry;
	    }

	    // Reads the entry from the archive; null if it cannot be opened.
	    @Override
	    public InputStream openCoverStream() {
	    	InputStream is=null;
			try {
				// The book's cover is a plain image file, not an archive entry.
				if (this.zipPath == null) {
					return new java.io.FileInputStream(coverEntry);
				}
				// A new archive handle is opened on every call and closed with the returned stream.
				// A missing entry or any other exception closes it and yields null.
				final ZipFile docx = new ZipFile(new File(this.zipPath));
				try {
					is = new java.io.FilterInputStream(docx.getInputStream(docx.getEntry(coverEntry))) {
						@Override
						public void close() throws java.io.IOException {
							super.close();
							docx.close();
						}
					};
				} catch (Exception e) {
					docx.close();
				}
			} catch (Exception e) {
			
			}			
			
			return is;		
		}
}
