package org.geometerplus.android.fbreader;

import android.content.Intent;

import org.geometerplus.android.fbreader.preferences.PreferenceActivity;
import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Opens the preferences; their result (request 1) reloads the book info or the book.
 */
class ShowPreferencesAction extends FlybookAction {
	ShowPreferencesAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader);
	}

	@Override
	protected void run(Object... params) {
		flybook.startActivityForResult(new Intent(flybook.getApplicationContext(), PreferenceActivity.class), 1);
	}
}
