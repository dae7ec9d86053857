package org.geometerplus.android.fbreader;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class TtsPhoneStateListener extends PhoneStateListener {
	final TtsPopup tts;

	TtsPhoneStateListener(TtsPopup popup) {
		tts = popup;
	}

	// Pause reading while the phone is ringing.
	@Override
	public void onCallStateChanged(int i, String s) {
		// Other states leave playback unchanged.
		if (i == TelephonyManager.CALL_STATE_RINGING) {
			tts.stopSpeaking();
			return;
		} else {
			return;
		}
	}
}
