package org.geometerplus.android.fbreader;

import android.util.Log;

import com.iflytek.speech.SynthesizerListener;

/**
 * Receives synthesizer callbacks for its TtsPopup. Only completion and speech start do anything;
 * the other callbacks are empty.
 */
class TtsListener extends SynthesizerListener.Stub {
	final TtsPopup owner;

	TtsListener(TtsPopup ttspopup1) {
		super();
		owner = ttspopup1;
	}

	@Override
	public void onBufferProgress(int i) {
	}

	@Override
	public void onCompleted(int code) {
		Log.d("flybook-kdtts", "合成播放结束 code=" + code);
		// go on with the next paragraph unless playback was stopped
		if (TtsPopup.stoppedManually) {
			return;
		} else {
			// The index is incremented before speakNextParagraph is called, so that call sees the
			// new value.
			owner.currentParagraph++;
			owner.speak(owner.speakNextParagraph());
			// Past the last paragraph reading stops, as it does with the system engine.
			if (owner.currentParagraph >= owner.paragraphCount) {
				owner.stopSpeaking();
			}
		}
	}

	@Override
	public void onSpeakBegin() {
		Log.d("flybook-kdtts", "合成播放开始");
	}

	@Override
	public void onSpeakPaused() {
	}

	@Override
	public void onSpeakProgress(int i) {
	}

	@Override
	public void onSpeakResumed() {
	}

}
