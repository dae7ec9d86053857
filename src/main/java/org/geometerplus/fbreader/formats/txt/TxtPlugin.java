/*
 * Registers the "txt" plugin for files whose extension is txt in any case. supportsBook chooses
 * the charset that TxtBookReader later decodes with. For an unknown language it runs
 * EncodingDetector on the file; otherwise it maps the language code to a charset, defaulting to
 * GBK. supportsModel hands reading to TxtBookReader, and a cover exists only for a cover string of
 * at least 10 characters.
 */
package org.geometerplus.fbreader.formats.txt;

import java.io.File;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.JavaFormatPlugin;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

public class TxtPlugin extends JavaFormatPlugin {
    public TxtPlugin() {
        super("txt");
    }

    @Override
    public boolean supportsBook(Book book) {
        book.addAuthor("Txt");
        
        // Detection opens the path as a plain File, so paths containing ".zip:" skip it.
        // "a.zip:b.txt" with language "other" passes no branch before the final one and gets GBK.
        if((book.getLanguage() == null || book.getLanguage().equals("other")) && book.File.getPath().toLowerCase().indexOf(".zip:") == -1) {
        	// detect returns an index into EncodingDetector.ENCODINGS, and that entry becomes the
        	// book's encoding.
        	int code = new EncodingDetector().detect(new File(book.File.getPath()));
        	
        	book.setEncoding(EncodingDetector.ENCODINGS[code]);
        }
        else if(book.getLanguage() != null && book.getLanguage().equals("big5")) {
        	book.setEncoding("big5");
        }
        else if(book.getLanguage() != null && book.getLanguage().equals("eo")) {
        	book.setEncoding("utf-8");
        }
        else if(book.getLanguage() != null && book.getLanguage().equals("zh")) {
        	book.setEncoding("GBK");
        }
        else {
        	book.setEncoding("GBK");
        }
        
        return true;
    }

    @Override
    public boolean supportsModel(BookModel model) {
       	return (new TxtBookReader(model)).readBookFile(model.Book.File);
    }

    
	@Override
	public boolean supportsFile(ZLFile file) {
		return "txt".equalsIgnoreCase(file.getExtension());
	}

	@Override
    public ZLImage getCover(Book book) {
        // Null or fewer than 10 characters means no cover.
        return (book.getCoverfile() != null && book.getCoverfile().length()>=10) ? new TxtCoverImage(book) : null;
    }

	@Override
    public String getPluginCode(Book book) {
        return "flybook-txt";
    }
}
