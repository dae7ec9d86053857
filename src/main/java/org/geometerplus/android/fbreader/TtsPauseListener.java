/*
 * Pause button: stops both engines and clears the speaking flag, keeping the current paragraph.
 */
package org.geometerplus.android.fbreader;

import android.view.View;

class TtsPauseListener implements View.OnClickListener {
	final TtsPopup tts;

	TtsPauseListener(TtsPopup popup) {
		tts = popup;
	}

	@Override
	public void onClick(View view) {
		tts.stopSpeaking();
	}
}
