package org.geometerplus.android.fbreader;

import android.view.View;

import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.text.view.ReaderTextView;

/**
 * Switches the text to the night (dark) colours; the panel then offers the other profile.
 */
class NightButtonListener implements View.OnClickListener {
	final Flybook flybook;
	private final ReaderApp fbreader;

	NightButtonListener(Flybook flybook, ReaderApp fbreader) {
		this.flybook = flybook;
		this.fbreader = fbreader;
	}

	public void onClick(View view) {
		fbreader.setColorProfileName(ReaderTextView.NIGHT_PROFILE);
		flybook.nightButton.setVisibility(View.GONE);
		flybook.dayButton.setVisibility(View.VISIBLE);
	}
}
