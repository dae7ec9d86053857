package org.geometerplus.android.fbreader;

import android.view.View;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Starts reading aloud; panels are hidden before the action runs.
 */
class ReaderButtonListener implements View.OnClickListener {
	final Flybook flybook;

	ReaderButtonListener(Flybook flybook) {
		this.flybook = flybook;
	}

	public void onClick(View view) {
		flybook.hidePanels();
		ReaderApp.Instance().runAction("tts");
	}
}
