/*
 * Stop button: ends reading and undoes what starting changed. It clears the status flags, stops
 * and shuts down the engines, restores the scroll mode and volume-key bindings, hides the popup
 * and resets the view.
 */
package org.geometerplus.android.fbreader;

import android.view.KeyEvent;
import android.view.View;

class TtsStopListener implements View.OnClickListener {
	final TtsPopup tts;

	TtsStopListener(TtsPopup popup) {
		tts = popup;
	}

	@Override
	public void onClick(View view) {
		System.out.println((new StringBuilder()).append("tts stop:").append(tts.panel).toString());
		org.geometerplus.fbreader.reader.ReaderApp.ttsStatus = 0;
		TtsPopup.ttsState = 0;
		tts.stopSpeaking();
		tts.clearHighlighting();
		// Puts back the value saved when reading started.
		tts.bookLibrary.scrollModeOption.setValue(tts.savedScrollMode);
		if (TtsPopup.tts != null) {
			TtsPopup.tts.shutdown();
			TtsPopup.tts = null;
		}
		// Clearing the flags lets the next onActivityResult and onInit pair run initialize again.
		tts.readyFlags = 0;
		if (tts.volumeKeysScroll) {
			tts.keyBindings.bindKey(KeyEvent.KEYCODE_VOLUME_DOWN, false,
					"volumeKeyScrollForward");
			tts.keyBindings.bindKey(KeyEvent.KEYCODE_VOLUME_UP, false,
					"volumeKeyScrollBackward");
		}
		// Dropping the remembered position keeps it from being restored later.
		tts.savedPosition = null;
		tts.application.hideActivePopup();
		tts.getFbReader().getViewWidget().reset();
		tts.getFbReader().getViewWidget().repaint();
	}

}
