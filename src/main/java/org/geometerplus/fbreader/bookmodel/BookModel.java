package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.formats.chm.ChmTocNode;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

/**
 * A book opened for reading: its text models, images, labels and table of contents.
 */
public abstract class BookModel {
	public final Book Book;
	public TOCTree TOCTree = new TOCTree();
	/**
	 * The table of contents read back from the cache.
	 */
	public ChmTocNode contents = new ChmTocNode();

	protected BookModel(Book book) {
		Book = book;
	}

	public abstract ZLTextModel getTextModel();

	public abstract ZLTextModel getFootnoteModel(String id);

	/**
	 * Null when no label has this id.
	 */
	public abstract Label getLabel(String id);

	public abstract void addHyperlinkLabel(String label, ZLTextModel model, int paragraphNumber);

	public abstract void addImage(String id, ZLImage image);

	public abstract int getImageSize();

	/**
	 * The image whose uri is this, null when the book has none.
	 */
	public abstract ZLImage getImageByUri(String uri);

	/**
	 * Writes the parsed book to the cache.
	 */
	public abstract void savebook();

	/**
	 * Reads the book from the cache; true when it was there, and then there is nothing to parse.
	 */
	public abstract boolean initbookcache();
}
