package org.geometerplus.android.fbreader;

import android.view.View;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Opens the table of contents; panels are hidden before the action runs.
 */
class OutlineButtonListener implements View.OnClickListener {
	final Flybook flybook;

	OutlineButtonListener(Flybook flybook) {
		this.flybook = flybook;
	}

	public void onClick(View view) {
		flybook.hidePanels();
		ReaderApp.Instance().runAction("toc");
	}
}
