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
	public void onCallStateChanged(int state, String phoneNumber) {
		// Other states leave playback unchanged.
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			tts.stopSpeaking();
			return;
		} else {
			return;
		}
	}
}
