/*
 * Dialog button listener that deletes one book by handing its activity, book and index to
 * ShelvesActivity.callDeleteBook.
 */
package org.privatia.android.shelves.activity;

import android.content.DialogInterface;

import org.geometerplus.fbreader.book.Book;

class BookActionListener implements DialogInterface.OnClickListener {
	final ShelvesActivity activity;
	private final Book book;
	private final int hIndex;

	BookActionListener(ShelvesActivity activity, final Book book, final int index) {
		this.activity = activity;
		this.book = book;
		this.hIndex = index;
	}
	
	// =====================================
	// function：执行action们
	// =====================================
	public void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored, so every button this listener is attached to deletes the
		// book.
		ShelvesActivity.callDeleteBook(activity, book, hIndex);
	}
}
