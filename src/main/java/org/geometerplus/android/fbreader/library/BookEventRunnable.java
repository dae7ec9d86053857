/*
 * Turns one library event into a UI reaction on the library activity: it updates the progress
 * indicator from the model's loading state, reports a found book, shows an error, or selects the
 * held book.
 */
package org.geometerplus.android.fbreader.library;

import org.geometerplus.android.util.MessageUtils;
import org.geometerplus.fbreader.library.LibraryEvent;

class BookEventRunnable implements Runnable {
	final LibraryActivity activity;
	
	private final LibraryEvent event;
	
	BookEventRunnable(LibraryActivity activity, LibraryEvent event) {
		this.activity = activity;
		this.event = event;
	}
	@Override
	public void run() {
		switch (event) {
			case StatusChanged:
				activity.setProgressBarIndeterminateVisibility(activity.model.isLoading());
				break;
			case Found:
				activity.onBookFound();
				break;
			case NotFound:
				MessageUtils.showErrorMessage(activity, "bookNotFound");
				break;
			default:
				// Every event other than the three above ends here, selecting the book held by the
				// activity's book holder in the current tree.
				activity.currentTree().selectBook(activity.getBookHolder().getBook());
				break;
		}
	}
}
