/*
 * Stop-button handler for the TTS popup. It resets the static TTS status fields, stops speech and
 * clears highlighting, then restores the saved scroll mode. It also shuts down and drops the
 * shared engine, rebinds the volume keys, hides the popup, resets and repaints the view, and
 * closes the popup.
 */
package org.geometerplus.android.fbreader;

import android.view.KeyEvent;
import android.view.View;

import org.geometerplus.fbreader.reader.ReaderApp;

class StopTtsClickListener implements View.OnClickListener {
	final TtsPopup owner;

	StopTtsClickListener(TtsPopup ttspopup1) {
		super();
		owner = ttspopup1;
	}

	public void onClick(View view) {
		ReaderApp.ttsStatus = 0;
		TtsPopup.ttsState = 0;
		owner.stopSpeaking();
		owner.clearHighlighting();
		// A negative savedScrollMode means no mode was saved, so the option is left alone.
		if (owner.savedScrollMode >= 0)
			owner.bookLibrary.scrollModeOption.setValue(owner.savedScrollMode);
		if (TtsPopup.tts != null) {
			TtsPopup.tts.shutdown();
			TtsPopup.tts = null;
		}
		owner.readyFlags = 0;
		// give the volume keys back to page scrolling
		if (owner.volumeKeysScroll) {
			owner.keyBindings.bindKey(KeyEvent.KEYCODE_VOLUME_DOWN, false, "volumeKeyScrollForward");
			owner.keyBindings.bindKey(KeyEvent.KEYCODE_VOLUME_UP, false, "volumeKeyScrollBackward");
		}
		owner.savedPosition = null;
		owner.application.hideActivePopup();
		owner.getFbReader().getViewWidget().reset();
		owner.getFbReader().getViewWidget().repaint();
		owner.closeTtsPopup();
	}
}
