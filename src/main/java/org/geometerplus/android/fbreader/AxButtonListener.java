package org.geometerplus.android.fbreader;

import android.view.View;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Makes the font smaller; the text is laid out again.
 */
class AxButtonListener implements View.OnClickListener {
	final Flybook flybook;
	private final ReaderApp fbreader;

	AxButtonListener(Flybook flybook, ReaderApp fbreader) {
		this.flybook = flybook;
		this.fbreader = fbreader;
	}

	public void onClick(View view) {
		fbreader.changeFontSize(-2);
		flybook.updatePageIndicator();
	}
}
