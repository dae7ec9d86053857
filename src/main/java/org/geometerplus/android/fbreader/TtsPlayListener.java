/*
 * Play button: stops any speech, then re-reads from the current paragraph, skipping empty ones.
 */
package org.geometerplus.android.fbreader;

import android.view.View;

class TtsPlayListener implements View.OnClickListener {
	final TtsPopup tts;

	TtsPlayListener(TtsPopup popup) {
		tts = popup;
	}

	@Override
	public void onClick(View view) {
		tts.stopSpeaking();
		tts.setSpeaking(true);
		tts.speak(tts.speakNextParagraph());
	}
}
