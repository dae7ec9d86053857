package org.geometerplus.android.fbreader;

import android.view.View;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Opens the bookmarks; panels are hidden before the action runs.
 */
class MarkButtonListener implements View.OnClickListener {
	final Flybook flybook;

	MarkButtonListener(Flybook flybook) {
		this.flybook = flybook;
	}

	public void onClick(View view) {
		flybook.hidePanels();
		ReaderApp.Instance().runAction("bookmarks");
	}
}
