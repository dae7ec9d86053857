/*
 * A bookmark holds a position and its text plus creation, modification and access dates. It is
 * loaded, saved and deleted through the shared books database. The id is -1 until a save stores
 * the id the database returns.
 */
package org.geometerplus.fbreader.library;

import java.util.Date;
import java.util.List;

import org.geometerplus.android.fbreader.library.BooksDatabase;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.core.util.AppContext;

/**
 * A place in a book (paragraph, word, char of a text model) with a piece of its text.
 */
public final class Bookmark {
	/**
	 * Selectors for getDate.
	 */
	public static final int CREATION = 0;
	public static final int MODIFICATION = 1;
	public static final int ACCESS = 2;

	/**
	 * -1 while the bookmark is not in the database.
	 */
	private long myId;
	private final long myBookId;
	private final String myBookTitle;
	private String myText;
	private final Date myCreationDate;
	private Date myModificationDate;
	private Date myAccessDate;
	/**
	 * null for the main text model.
	 */
	public final String ModelId;
	public final int ParagraphIndex;
	public final int ElementIndex;
	public final int CharIndex;

	public Bookmark(long id, long bookId, String bookTitle, String text, Date creationDate, Date modificationDate, Date accessDate, String modelId, int paragraphIndex, int elementIndex, int charIndex) {
		myId = id;
		myBookId = bookId;
		myBookTitle = bookTitle;
		myText = text;
		myCreationDate = creationDate;
		myModificationDate = modificationDate;
		myAccessDate = accessDate;
		ModelId = modelId;
		ParagraphIndex = paragraphIndex;
		ElementIndex = elementIndex;
		CharIndex = charIndex;
	}

	public Bookmark(Book book, String modelId, int paragraphIndex, int elementIndex, int charIndex, String text) {
		// A new bookmark has id -1, is created now, and has no modification or access date.
		this(-1, book.getId(), book.getTitle(), text, new Date(), null, null, modelId, paragraphIndex, elementIndex, charIndex);
	}

	private static BooksDatabase database() {
		return BooksDatabase.getInstance(AppContext.get());
	}

	/**
	 * Every bookmark, newest first.
	 */
	public static List<Bookmark> bookmarks() {
		return database().loadBookmarks(-1);
	}

	/**
	 * The bookmarks of one book, newest first.
	 */
	public static List<Bookmark> bookmarks(Book book) {
		return database().loadBookmarks(book.getId());
	}

	public long getId() {
		return myId;
	}

	public long getBookId() {
		return myBookId;
	}

	public String getBookTitle() {
		return myBookTitle;
	}

	public String getText() {
		return myText;
	}

	public void setText(String text) {
		// A null or unchanged text is ignored, so the modification date moves only on a real
		// change.
		if (text != null && !text.equals(myText)) {
			myText = text;
			myModificationDate = new Date();
		}
	}

	/**
	 * CREATION, MODIFICATION or ACCESS; a date never set gives the creation date.
	 */
	public Date getDate(int type) {
		// Any other type number also gives the creation date.
		final Date date = type == MODIFICATION ? myModificationDate : type == ACCESS ? myAccessDate : null;
		return date != null ? date : myCreationDate;
	}

	public void onOpen() {
		myAccessDate = new Date();
	}

	public void save() {
		// The id becomes whatever the database returns for this bookmark.
		myId = database().saveBookmark(this);
	}

	public void delete() {
		// Deleting an unsaved bookmark does nothing; resetting the id makes a second delete do
		// nothing as well.
		if (myId != -1) {
			database().deleteBookmark(myId);
			myId = -1;
		}
	}
}
