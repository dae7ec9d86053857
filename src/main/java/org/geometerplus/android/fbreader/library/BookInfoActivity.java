/*
 * Shows the description of the book whose path comes in the CurrentBookPath extra, and wires its
 * four buttons to listeners. When no book is found for the path, only the open button stays
 * enabled, and the text views other than the file path keep their layout values. The book field is
 * replaced when the edit activity returns. The path helpers name this book's files in the cache
 * directory.
 */
package org.geometerplus.android.fbreader.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.ui.androidfly.R;

/**
 * A book's description with the buttons open, edit, reload from the file and clear this book's cache.
 */
public class BookInfoActivity extends Activity {
	Book book;
	boolean bookMissing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_info);
		final String path = getIntent().getStringExtra("CurrentBookPath");
		book = path != null ? Book.getByFile(ZLFile.createFileByPath(path)) : null;
		bookMissing = book == null;
		((TextView) findViewById(R.id.book_info_file)).setText(path);
		findViewById(R.id.book_info_button_open).setOnClickListener(new OpenBookListener(this));
		findViewById(R.id.book_info_button_edit).setOnClickListener(new EditBookInfoListener(this));
		findViewById(R.id.book_info_button_reload).setOnClickListener(new ReloadBookListener(this, book));
		findViewById(R.id.book_info_button_delete).setOnClickListener(new DeleteBookListener(this, book));
		findViewById(R.id.book_info_button_edit).setEnabled(!bookMissing);
		findViewById(R.id.book_info_button_reload).setEnabled(!bookMissing);
		findViewById(R.id.book_info_button_delete).setEnabled(!bookMissing);
		if (book != null) {
			setBook(book);
		}
	}

	/**
	 * Fills the title, authors (joined with commas), language and encoding views from the given
	 * book and makes it the current one.
	 */
	void setBook(Book book) {
		this.book = book;
		((TextView) findViewById(R.id.book_info_title)).setText(book.getTitle());
		((TextView) findViewById(R.id.book_info_authors)).setText("作者: " + TextUtils.join(", ", book.authors()));
		((TextView) findViewById(R.id.book_info_language)).setText("语言: " + book.getLanguage());
		((TextView) findViewById(R.id.book_info_encoding)).setText("编码: " + book.getEncoding());
	}

	/**
	 * The edit's result (request 1) shows the stored description again and goes on to the reader.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode != RESULT_CANCELED) {
			book.reloadInfoFromDatabase();
			setBook(book);
			// Passes the edit's result code on to the activity that opened this one.
			setResult(resultCode);
		}
	}

	String cachePath(int index, long bookId) {
		// Per-part cache name: bookId 12 and index 3 give <cache dir>/12-3.cache followed by the
		// cache suffix. The links and image helpers below differ only in the .links or .img part.
		return Paths.cacheDirectory() + "/" + bookId + "-" + index + ".cache" + Paths.cacheFileSuffix();
	}

	String linksPath(int index, long bookId) {
		return Paths.cacheDirectory() + "/" + bookId + "-" + index + ".links" + Paths.cacheFileSuffix();
	}

	String imagePath(int index, long bookId) {
		return Paths.cacheDirectory() + "/" + bookId + "-" + index + ".img" + Paths.cacheFileSuffix();
	}

	String treeFilePath(long bookId) {
		return Paths.cacheDirectory() + "/" + bookId + ".tree" + Paths.cacheFileSuffix();
	}

	String infoFilePath(Book book) {
		return Paths.cacheDirectory() + "/" + book.getId() + ".info" + Paths.cacheFileSuffix();
	}
}
