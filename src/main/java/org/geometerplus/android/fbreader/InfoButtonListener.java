package org.geometerplus.android.fbreader;

import android.view.View;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Opens the book info screen; panels are hidden before the action runs.
 */
class InfoButtonListener implements View.OnClickListener {
	final Flybook flybook;
	private final ReaderApp fbreader;

	InfoButtonListener(Flybook flybook, ReaderApp fbreader) {
		this.flybook = flybook;
		this.fbreader = fbreader;
	}

	public void onClick(View view) {
		flybook.hidePanels();
		fbreader.runAction("bookInfo");
	}
}
