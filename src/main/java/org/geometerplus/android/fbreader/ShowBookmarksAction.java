/*
 * All launching comes from ActivityAction, which is given BookmarksActivity as the activity to
 * start.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Opens the bookmarks screen.
 */
class ShowBookmarksAction extends ActivityAction {
	ShowBookmarksAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader, BookmarksActivity.class);
	}
}
