package org.geometerplus.android.fbreader;

import android.view.View;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Opens the CHM book's pages in the web view; panels are hidden before the action runs.
 */
class ChmWebButtonListener implements View.OnClickListener {
	final Flybook flybook;

	ChmWebButtonListener(Flybook flybook) {
		this.flybook = flybook;
	}

	public void onClick(View view) {
		flybook.hidePanels();
		ReaderApp.Instance().runAction("chmwebreader");
	}
}
