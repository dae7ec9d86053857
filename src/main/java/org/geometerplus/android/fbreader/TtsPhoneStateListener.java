package org.geometerplus.android.fbreader;

import android.telephony.PhoneStateListener;

class TtsPhoneStateListener extends PhoneStateListener {
	final TtsPopup tts;

	TtsPhoneStateListener(TtsPopup popup) {
		tts = popup;
	}

	// Pause reading while the phone is ringing.
	@Override
	public void onCallStateChanged(int i, String s) {
		// State 1 is CALL_STATE_RINGING; other states leave playback unchanged.
		if (i == 1) {
			tts.stopSpeaking();
			return;
		} else {
			return;
		}
	}
}
