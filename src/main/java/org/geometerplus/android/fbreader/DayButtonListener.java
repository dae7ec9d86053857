package org.geometerplus.android.fbreader;

import android.view.View;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Switches the text to the day (light) colours; the panel then offers the other profile.
 */
class DayButtonListener implements View.OnClickListener {
	final Flybook flybook;
	private final ReaderApp fbreader;

	DayButtonListener(Flybook flybook, ReaderApp fbreader) {
		this.flybook = flybook;
		this.fbreader = fbreader;
	}

	public void onClick(View view) {
		fbreader.setColorProfileName("defaultLight");
		flybook.dayButton.setVisibility(View.GONE);
		flybook.nightButton.setVisibility(View.VISIBLE);
	}
}
