/*
 * Plugs CHM files into the format framework. supportsFile accepts a file by its extension, and
 * supportsBook sets the book's text encoding from its language tag and adds an author.
 * supportsModel hands the loading to a new ChmBookReader. No cover is offered.
 */
package org.geometerplus.fbreader.formats.chm;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.JavaFormatPlugin;
import org.geometerplus.fbreader.formats.PluginType;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

public class ChmPlugin extends JavaFormatPlugin {
    public ChmPlugin() {
		super("chm");
	}

	@Override
    public PluginType getType() {
        return PluginType.JAVA;
    }

    @Override
    public boolean supportsBook(Book book) {
    	 // gbk is the default. big5 maps to big5, zh to gbk and eo to utf-8, and any other or null
    	 // language keeps gbk.
    	 book.setEncoding("gbk");
    	if ((book.getLanguage()!=null)&&(book.getLanguage().equals("big5")))
		{
    		book.setEncoding("big5");
		}
    	else
    	{
    		if ((book.getLanguage()!=null)&&(book.getLanguage().equals("zh")))
    		{
    			book.setEncoding("gbk");
    		}
    		else
    			if ((book.getLanguage()!=null)&&(book.getLanguage().equals("eo")))
    			{
    				book.setEncoding("utf-8");
    			}
    	}
        // Every book is accepted after this author is added.
        book.addAuthor("Chm");
        return true;
    }

    @Override
    public boolean supportsModel(BookModel model) {
        try {
			// The loadBook result is returned as is; an encoding or I/O exception is printed and
			// falls through to false.
			return new ChmBookReader(model).loadBook();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
    }

    @Override
    public boolean supportsFile(ZLFile file) {
        return "chm".equalsIgnoreCase(file.getExtension());
    }

    @Override
    public ZLImage getCover(Book book) {
        return null;
    }

    @Override
    public String getPluginCode(Book book) {
        return "flybook-chm";
    }
}
