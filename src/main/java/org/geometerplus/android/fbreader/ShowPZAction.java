package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Shows the notes (批注), which are kept as bookmarks: opens the bookmarks screen.
 */
class ShowPZAction extends ActivityAction {
	ShowPZAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader, BookmarksActivity.class);
	}
}
