package org.geometerplus.android.fbreader;

import android.view.View;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Closes the reader; the place in the book is kept for the next start.
 */
class CloseButtonListener implements View.OnClickListener {
	final Flybook flybook;
	private final ReaderApp fbreader;

	CloseButtonListener(Flybook flybook, ReaderApp fbreader) {
		this.flybook = flybook;
		this.fbreader = fbreader;
	}

	public void onClick(View view) {
		flybook.hidePanels();
		fbreader.storePosition();
		flybook.finish();
	}
}
