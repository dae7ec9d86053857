/*
 * Click listener for the read-aloud popup's settings button; it only forwards to the popup's
 * openTtsSettings.
 */
package org.geometerplus.android.fbreader;

import android.view.View;

class SetButtonListener implements View.OnClickListener {
	final TtsPopup tts;

	SetButtonListener(TtsPopup popup) {
		tts = popup;
	}

	@Override
	public void onClick(View view) {
		// Opens the system's text-to-speech settings.
		tts.openTtsSettings();
	}
}
