package org.geometerplus.android.fbreader;

import android.content.Intent;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Sends the selected text to another program (ACTION_SEND), with the book title as subject.
 */
class SelectionShareAction extends FlybookAction {
	SelectionShareAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader);
	}

	@Override
	protected void run(Object... params) {
		final String text = takeSelectedText();
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, fbreader.Model.Book.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, text);
		flybook.startActivity(Intent.createChooser(intent, null));
	}
}
