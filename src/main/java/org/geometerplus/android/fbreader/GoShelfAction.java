package org.geometerplus.android.fbreader;

import android.content.Intent;

import org.privatia.android.shelves.activity.ShelvesActivity;
import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Opens the shelf; the entry chosen there comes back as the result of request 3.
 */
class GoShelfAction extends FlybookAction {
	GoShelfAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader);
	}

	@Override
	protected void run(Object... params) {
		final Intent intent = new Intent();
		intent.setClass(flybook, ShelvesActivity.class);
		flybook.startActivityForResult(intent, 3);
	}
}
