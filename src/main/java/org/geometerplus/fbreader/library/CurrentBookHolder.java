package org.geometerplus.fbreader.library;

import org.geometerplus.android.fbreader.library.BooksDatabase;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.util.AppContext;

/**
 * The book the reader shows (or opens next). The choice is kept in the database as the most
 * recent book, so it lasts across runs.
 */
public final class CurrentBookHolder {
	private static final CurrentBookHolder ourInstance = new CurrentBookHolder();

	private CurrentBookHolder() {
	}

	public static CurrentBookHolder getInstance() {
		return ourInstance;
	}

	private static BooksDatabase database() {
		return BooksDatabase.getInstance(AppContext.get());
	}

	/**
	 * Null when no book was opened yet.
	 */
	public static Book getCurrentBook() {
		for (long id : database().loadRecentBookIds()) {
			final Book book = Book.getById(id);
			if (book != null) {
				return book;
			}
		}
		return null;
	}

	/**
	 * The current book, or null.
	 */
	public Book getBook() {
		return getCurrentBook();
	}

	/**
	 * The current book's file, or null.
	 */
	public static ZLFile getBookFile() {
		final Book book = getCurrentBook();
		return book != null ? book.File : null;
	}

	public void setCurrentBook(Book book) {
		if (book != null && (book.getId() != -1 || book.save())) {
			database().addRecentBook(book.getId());
		}
	}

	/**
	 * Puts the book on the shelf.
	 */
	public void addBook(Book book) {
		if (book != null && (book.getId() != -1 || book.save())) {
			database().addToShelf(book.getId());
		}
	}
}
