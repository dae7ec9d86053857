/*
 * On click, re-reads the book's info from its file, gives it back to the info activity and clears
 * the missing flag. A null book makes the click do nothing.
 */
package org.geometerplus.android.fbreader.library;

import android.view.View;

import org.geometerplus.fbreader.book.Book;

class ReloadBookListener implements View.OnClickListener {
	final BookInfoActivity activity;
	
	private final Book book;
	
	ReloadBookListener(BookInfoActivity activity, Book book) {
		this.activity = activity;
		this.book = book;
	}
	@Override
	public void onClick(View v) {
		if (book != null) {
			book.reloadInfoFromFile();
			activity.setBook(book);
			activity.bookMissing = false;
		}
	}
}
