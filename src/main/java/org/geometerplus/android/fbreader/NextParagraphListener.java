/*
 * Skips to the following paragraph; speakNextParagraph's text is discarded here, so only the view
 * and highlight move while speech stays stopped.
 */
package org.geometerplus.android.fbreader;

import android.view.View;

class NextParagraphListener implements View.OnClickListener {
	final TtsPopup tts;

	NextParagraphListener(TtsPopup popup) {
		tts = popup;
	}

	@Override
	public void onClick(View view) {
		tts.stopSpeaking();

		// The bound keeps the index from going past paragraphCount.
		if (tts.currentParagraph < tts.paragraphCount) {
			tts.currentParagraph = tts.currentParagraph + 1;
			tts.speakNextParagraph();
		}
	}
}
