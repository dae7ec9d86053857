package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * 批注: keeps the selection as a bookmark and opens the bookmarks screen, where its text can be
 * edited into a note.
 */
class SelectionPZAction extends SelectionBookmarkAction {
	SelectionPZAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader);
	}

	@Override
	protected void run(Object... params) {
		super.run(params);
		fbreader.runAction("showPZ");
	}
}
