package org.geometerplus.android.fbreader;

import android.content.Intent;

import org.geometerplus.android.fbreader.library.BookInfoActivity;
import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Opens the open book's info screen; its result (request 2) reloads the book info or the book.
 */
class ShowBookInfoAction extends FlybookAction {
	ShowBookInfoAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader);
	}

	@Override
	protected void run(Object... params) {
		final Intent intent = new Intent(flybook.getApplicationContext(), BookInfoActivity.class);
		intent.putExtra("CurrentBookPath", fbreader.Model.Book.File.getPath());
		flybook.startActivityForResult(intent, 2);
	}

	@Override
	public boolean isEnabled() {
		return fbreader.Model != null && fbreader.Model.Book != null;
	}
}
