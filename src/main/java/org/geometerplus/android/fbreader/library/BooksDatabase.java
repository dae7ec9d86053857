/*
 * Stores the library in one SQLite file, books.db: book descriptions with their ordered authors,
 * the shelf and recent lists, visited hyperlinks, bookmarks and one reading position per book. A
 * single static instance is shared. Making a new one closes the previous one and takes its place,
 * and getInstance makes one again when it is called with a different application context. Book
 * rows are read through readBook, which also fetches the book's authors in their stored order.
 * saveBook writes inside a transaction, so a book and its author links change together.
 */
package org.geometerplus.android.fbreader.library;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.library.BookCollection;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.util.AppContext;

/**
 * The books, their authors, the shelf, recent books, bookmarks and reading positions, in SQLite.
 * The last one made is the app's instance; it closes the one before.
 */
public final class BooksDatabase extends SQLiteOpenHelper implements BookCollection {
	/**
	 * Set by the constructor, not by getInstance, so a direct construction also replaces it.
	 */
	public static BooksDatabase instance;

	private final Context myContext;

	/**
	 * The app's database, made on first use (and again for another application).
	 */
	public static synchronized BooksDatabase getInstance(Context context) {
		// With a null context, an existing instance is returned unchanged, whatever context it
		// belongs to.
		if (context == null && instance != null) {
			return instance;
		}
		final Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Compares by reference with the stored application context; the constructor itself stores
		// the new object in instance.
		if (instance == null || instance.myContext != application) {
			new BooksDatabase(application);
		}
		return instance;
	}

	public BooksDatabase(Context context) {
		super(context.getApplicationContext() != null ? context.getApplicationContext() : context, "books.db", null, 1);
		myContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		AppContext.set(context);
		if (instance != null) {
			instance.close();
		}
		instance = this;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Schema of version 1. Books.file_path is UNIQUE, which lets saveBook find a stored row by
		// path. Authors.name is UNIQUE, which makes the ignore-on-conflict insert keep one row per
		// name. Shelf and RecentBooks hold each book id at most once, and BookState is keyed on
		// book_id, so each book keeps a single position.
		db.execSQL("CREATE TABLE Books(book_id INTEGER PRIMARY KEY AUTOINCREMENT, file_path TEXT UNIQUE NOT NULL, title TEXT, language TEXT, encoding TEXT, cover_file TEXT, sub_file TEXT, zn_flag INTEGER, chm_img_flag INTEGER, chm_ml_flag INTEGER)");
		db.execSQL("CREATE TABLE Authors(author_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE NOT NULL)");
		db.execSQL("CREATE TABLE BookAuthor(book_id INTEGER NOT NULL, author_id INTEGER NOT NULL, author_index INTEGER NOT NULL)");
		db.execSQL("CREATE TABLE Shelf(book_id INTEGER UNIQUE NOT NULL)");
		db.execSQL("CREATE TABLE RecentBooks(book_id INTEGER UNIQUE NOT NULL)");
		db.execSQL("CREATE TABLE VisitedHyperlinks(book_id INTEGER NOT NULL, hyperlink_id TEXT NOT NULL, UNIQUE(book_id, hyperlink_id))");
		db.execSQL("CREATE TABLE Bookmarks(bookmark_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL, bookmark_text TEXT, creation_time INTEGER, modification_time INTEGER, access_time INTEGER, model_id TEXT, paragraph INTEGER, word INTEGER, char INTEGER)");
		db.execSQL("CREATE TABLE BookState(book_id INTEGER PRIMARY KEY, paragraph INTEGER, word INTEGER, char INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Turns each value into its String.valueOf text for use as SQL arguments; for example, 42L
	 * becomes "42".
	 */
	private static String[] args(Object ... values) {
		final String[] strings = new String[values.length];
		for (int i = 0; i < values.length; ++i) {
			strings[i] = String.valueOf(values[i]);
		}
		return strings;
	}

	/**
	 * readBook reads these columns by position, so their order here must match the indices used
	 * there.
	 */
	private static final String BOOK_COLUMNS = "book_id, file_path, title, language, encoding, cover_file, sub_file, zn_flag, chm_img_flag, chm_ml_flag";

	/**
	 * Builds a Book from the current row of a cursor selected with BOOK_COLUMNS. It then runs a
	 * second query for the author names ordered by author_index, so authors come back in the order
	 * saveBook wrote them.
	 */
	private Book readBook(Cursor cursor) {
		final Book book = new Book(
			cursor.getLong(0),
			ZLFile.createFileByPath(cursor.getString(1)),
			cursor.getString(2),
			cursor.getString(3),
			cursor.getString(4)
		);
		book.setCoverfile(cursor.getString(5));
		book.subfile = cursor.getString(6);
		book.setZnFlag(cursor.getInt(7) != 0);
		book.setChmImgFlag(cursor.getInt(8) != 0);
		book.setChmMlFlag(cursor.getInt(9) != 0);
		final Cursor authors = getReadableDatabase().rawQuery(
			"SELECT Authors.name FROM BookAuthor JOIN Authors ON BookAuthor.author_id = Authors.author_id WHERE BookAuthor.book_id = ? ORDER BY BookAuthor.author_index",
			args(book.getId())
		);
		while (authors.moveToNext()) {
			book.addAuthor(authors.getString(0));
		}
		authors.close();
		return book;
	}

	/**
	 * Returns the first matching row as a Book, or null when none matches; the cursor is closed
	 * even if reading fails.
	 */
	private Book loadBookWhere(String where, String[] whereArgs) {
		final Cursor cursor = getReadableDatabase().rawQuery("SELECT " + BOOK_COLUMNS + " FROM Books WHERE " + where, whereArgs);
		try {
			return cursor.moveToNext() ? readBook(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Null when there is no such book.
	 */
	public Book loadBook(long bookId) {
		return loadBookWhere("book_id = ?", args(bookId));
	}

	public Book loadBookByPath(String path) {
		return loadBookWhere("file_path = ?", new String[] { path });
	}

	/**
	 * Every book, by title.
	 */
	public List<Book> loadBooks() {
		final ArrayList<Book> books = new ArrayList<Book>();
		final Cursor cursor = getReadableDatabase().rawQuery("SELECT " + BOOK_COLUMNS + " FROM Books ORDER BY title", null);
		while (cursor.moveToNext()) {
			books.add(readBook(cursor));
		}
		cursor.close();
		return books;
	}

	/**
	 * Inserts or updates the book with its authors; returns its id, -1 on failure.
	 */
	public long saveBook(Book book) {
		final SQLiteDatabase db = getWritableDatabase();
		final ContentValues values = new ContentValues();
		values.put("file_path", book.File.getPath());
		values.put("title", book.getTitle());
		values.put("language", book.getLanguage());
		values.put("encoding", book.getEncoding());
		values.put("cover_file", book.getCoverfile());
		values.put("sub_file", book.getSubFile());
		values.put("zn_flag", book.getZnFlag() ? 1 : 0);
		values.put("chm_img_flag", book.getChmImgFlag() ? 1 : 0);
		values.put("chm_ml_flag", book.getChmMlFlag() ? 1 : 0);
		db.beginTransaction();
		try {
			// A book without an id (-1) is matched by its file path, so saving a file that is
			// already stored updates its row instead of failing on the UNIQUE path.
			long id = book.getId();
			if (id == -1) {
				final Book stored = loadBookByPath(book.File.getPath());
				if (stored != null) {
					id = stored.getId();
				}
			}
			// An update that touches no rows, for example when the id is stale, falls through to
			// an insert. On a successful update, the old author links are dropped and rewritten
			// below.
			if (id != -1 && db.update("Books", values, "book_id = ?", args(id)) > 0) {
				db.delete("BookAuthor", "book_id = ?", args(id));
			} else {
				id = db.insert("Books", null, values);
				// Returning here skips setTransactionSuccessful, so endTransaction in the finally
				// block rolls the transaction back.
				if (id == -1) {
					return -1;
				}
			}
			// author_index only counts links that are actually written, so the indices stay 0, 1,
			// 2 and so on with no gaps.
			int index = 0;
			for (String name : book.authors()) {
				final ContentValues author = new ContentValues();
				author.put("name", name);
				// With CONFLICT_IGNORE an existing name is kept, and the select below finds its id
				// either way.
				db.insertWithOnConflict("Authors", null, author, SQLiteDatabase.CONFLICT_IGNORE);
				final Cursor cursor = db.rawQuery("SELECT author_id FROM Authors WHERE name = ?", new String[] { name });
				if (cursor.moveToNext()) {
					final ContentValues link = new ContentValues();
					link.put("book_id", id);
					link.put("author_id", cursor.getLong(0));
					link.put("author_index", index++);
					db.insert("BookAuthor", null, link);
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
			return id;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Forgets the book: its description, shelf place, bookmarks and position. The file stays.
	 */
	public void deleteBook(long bookId) {
		final SQLiteDatabase db = getWritableDatabase();
		// Removes the rows keyed by this id from each of the seven tables.
		for (String table : new String[] { "Books", "BookAuthor", "Shelf", "RecentBooks", "VisitedHyperlinks", "Bookmarks", "BookState" }) {
			db.delete(table, "book_id = ?", args(bookId));
		}
	}

	/**
	 * Lists the book_id values of a table ordered by rowid; callers pass only the fixed names
	 * Shelf and RecentBooks.
	 */
	private List<Long> loadIds(String table) {
		final ArrayList<Long> ids = new ArrayList<Long>();
		final Cursor cursor = getReadableDatabase().rawQuery("SELECT book_id FROM " + table + " ORDER BY rowid", null);
		while (cursor.moveToNext()) {
			ids.add(cursor.getLong(0));
		}
		cursor.close();
		return ids;
	}

	@Override
	public List<Long> shelfBookIds() {
		return loadIds("Shelf");
	}

	@Override
	public boolean isOnShelf(long bookId) {
		final Cursor cursor = getReadableDatabase().rawQuery("SELECT book_id FROM Shelf WHERE book_id = ?", args(bookId));
		try {
			return cursor.moveToNext();
		} finally {
			cursor.close();
		}
	}

	@Override
	public void addToShelf(long bookId) {
		final ContentValues values = new ContentValues();
		values.put("book_id", bookId);
		// A book already on the shelf is ignored through the UNIQUE book_id, so adding it twice
		// keeps one entry.
		getWritableDatabase().insertWithOnConflict("Shelf", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	@Override
	public void removeFromShelf(long bookId) {
		getWritableDatabase().delete("Shelf", "book_id = ?", args(bookId));
	}

	/**
	 * Book ids, the most recently opened first.
	 */
	public List<Long> loadRecentBookIds() {
		// addRecentBook reinserts a reopened book, which gives it a new rowid at the end, so
		// reversing rowid order puts the latest first. For example, book ids 5, 7, 9 in rowid
		// order become 7, 9, 5 after reopening 5, and come back as 5, 9, 7.
		final List<Long> ids = loadIds("RecentBooks");
		Collections.reverse(ids);
		return ids;
	}

	public void addRecentBook(long bookId) {
		final SQLiteDatabase db = getWritableDatabase();
		// Deleting first is what moves an existing entry to the end; a plain insert would fail on
		// the UNIQUE book_id.
		db.delete("RecentBooks", "book_id = ?", args(bookId));
		final ContentValues values = new ContentValues();
		values.put("book_id", bookId);
		db.insert("RecentBooks", null, values);
	}

	public List<String> loadVisitedHyperlinks(long bookId) {
		final ArrayList<String> links = new ArrayList<String>();
		final Cursor cursor = getReadableDatabase().rawQuery("SELECT hyperlink_id FROM VisitedHyperlinks WHERE book_id = ?", args(bookId));
		while (cursor.moveToNext()) {
			links.add(cursor.getString(0));
		}
		cursor.close();
		return links;
	}

	public void addVisitedHyperlink(long bookId, String hyperlinkId) {
		final ContentValues values = new ContentValues();
		values.put("book_id", bookId);
		values.put("hyperlink_id", hyperlinkId);
		// The UNIQUE pair makes a repeated visit a no-op.
		getWritableDatabase().insertWithOnConflict("VisitedHyperlinks", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	private static Date date(Cursor cursor, int column) {
		// Times are stored as epoch milliseconds; a NULL column maps to a null Date.
		return cursor.isNull(column) ? null : new Date(cursor.getLong(column));
	}

	/**
	 * The bookmarks of a book (all books for -1), newest first.
	 */
	public List<Bookmark> loadBookmarks(long bookId) {
		final ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
		// The join supplies the book title, so bookmarks whose book has no Books row are not
		// returned. Bookmarks with the same creation time are ordered by the newer id first.
		final Cursor cursor = getReadableDatabase().rawQuery(
			"SELECT Bookmarks.bookmark_id, Bookmarks.book_id, Books.title, Bookmarks.bookmark_text, Bookmarks.creation_time, Bookmarks.modification_time, Bookmarks.access_time, Bookmarks.model_id, Bookmarks.paragraph, Bookmarks.word, Bookmarks.char FROM Bookmarks JOIN Books ON Books.book_id = Bookmarks.book_id" + (bookId != -1 ? " WHERE Bookmarks.book_id = ?" : "") + " ORDER BY Bookmarks.creation_time DESC, Bookmarks.bookmark_id DESC",
			bookId != -1 ? args(bookId) : null
		);
		while (cursor.moveToNext()) {
			bookmarks.add(new Bookmark(
				cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3),
				date(cursor, 4), date(cursor, 5), date(cursor, 6),
				cursor.getString(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10)
			));
		}
		cursor.close();
		return bookmarks;
	}

	/**
	 * Inserts or updates the bookmark; returns its id.
	 */
	public long saveBookmark(Bookmark bookmark) {
		final ContentValues values = new ContentValues();
		values.put("book_id", bookmark.getBookId());
		values.put("bookmark_text", bookmark.getText());
		values.put("creation_time", bookmark.getDate(Bookmark.CREATION).getTime());
		values.put("modification_time", bookmark.getDate(Bookmark.MODIFICATION).getTime());
		values.put("access_time", bookmark.getDate(Bookmark.ACCESS).getTime());
		values.put("model_id", bookmark.ModelId);
		values.put("paragraph", bookmark.ParagraphIndex);
		values.put("word", bookmark.ElementIndex);
		values.put("char", bookmark.CharIndex);
		final SQLiteDatabase db = getWritableDatabase();
		// Updates when the bookmark has an id with a stored row. Otherwise it inserts and returns
		// the new row id, which this method does not write back into the bookmark.
		if (bookmark.getId() != -1 && db.update("Bookmarks", values, "bookmark_id = ?", args(bookmark.getId())) > 0) {
			return bookmark.getId();
		}
		return db.insert("Bookmarks", null, values);
	}

	public void deleteBookmark(long bookmarkId) {
		getWritableDatabase().delete("Bookmarks", "bookmark_id = ?", args(bookmarkId));
	}

	/**
	 * Keeps the reading position of a book.
	 */
	public void storePosition(long bookId, int paragraphIndex, int elementIndex, int charIndex) {
		final ContentValues values = new ContentValues();
		values.put("book_id", bookId);
		values.put("paragraph", paragraphIndex);
		values.put("word", elementIndex);
		values.put("char", charIndex);
		// CONFLICT_REPLACE on the book_id primary key overwrites the earlier position, so each
		// book keeps only its latest one.
		getWritableDatabase().insertWithOnConflict("BookState", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * {paragraph, element, char} of the kept position, or null.
	 */
	public int[] loadPosition(long bookId) {
		final Cursor cursor = getReadableDatabase().rawQuery("SELECT paragraph, word, char FROM BookState WHERE book_id = ?", args(bookId));
		try {
			return cursor.moveToNext() ? new int[] { cursor.getInt(0), cursor.getInt(1), cursor.getInt(2) } : null;
		} finally {
			cursor.close();
		}
	}
}
