package org.geometerplus.android.fbreader;

import android.view.View;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Starts a text search; panels are hidden before the action runs.
 */
class SearchButtonListener implements View.OnClickListener {
	final Flybook flybook;

	SearchButtonListener(Flybook flybook) {
		this.flybook = flybook;
	}

	public void onClick(View view) {
		flybook.hidePanels();
		ReaderApp.Instance().runAction("search");
	}
}
