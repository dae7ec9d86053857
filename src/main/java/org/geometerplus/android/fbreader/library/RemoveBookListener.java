/*
 * Dialog button handler that removes the book and list index fixed at construction from the
 * library activity.
 */
package org.geometerplus.android.fbreader.library;

import android.content.DialogInterface;

import org.geometerplus.fbreader.book.Book;

class RemoveBookListener implements DialogInterface.OnClickListener {
	final LibraryActivity activity;
	
	private final Book book;
	private final int index;
	
	RemoveBookListener(LibraryActivity activity, Book book, int index) {
		this.activity = activity;
		this.book = book;
		this.index = index;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored, so every button wired to this listener triggers removal.
		activity.removeBook(book, index);
	}
}
