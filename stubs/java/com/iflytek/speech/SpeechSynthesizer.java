// Stand-in for the vendor speech SDK's com.iflytek.speech.SpeechSynthesizer (its engine is the vendor's
// speech component, another app): it speaks through the platform TextToSpeech and calls InitListener and
// SynthesizerListener back as the vendor's synthesizer does.
package com.iflytek.speech;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public class SpeechSynthesizer implements ISpeechModule {
	/**
	 * The vendor's "speech component not installed" code, given when the platform engine fails to start.
	 */
	private static final int ERROR_NOT_INSTALLED = 21001;
	private static final int ERROR_UNKNOWN = 20999;

	private final TextToSpeech tts;
	private final Bundle params = new Bundle();
	private volatile boolean speaking;
	private volatile SynthesizerListener listener;
	private volatile String utteranceId;
	private int utterances;

	public SpeechSynthesizer(Context context, InitListener initListener) {
		tts = new TextToSpeech(context, new EngineInitListener(this, initListener));
		tts.setOnUtteranceProgressListener(new UtteranceListener());
	}

	private static class EngineInitListener implements TextToSpeech.OnInitListener {
		private final SpeechSynthesizer synthesizer;
		private final InitListener initListener;

		EngineInitListener(SpeechSynthesizer synthesizer, InitListener initListener) {
			this.synthesizer = synthesizer;
			this.initListener = initListener;
		}

		@Override
		public void onInit(int status) {
			initListener.onInit(synthesizer, status == TextToSpeech.SUCCESS ? 0 : ERROR_NOT_INSTALLED);
		}
	}

	/**
	 * Only the utterance started last reports; a stopped or replaced one says nothing more.
	 */
	private class UtteranceListener extends UtteranceProgressListener {
		@Override
		public void onStart(String id) {
			if (id.equals(utteranceId)) {
				listener.onSpeakBegin();
			}
		}

		@Override
		public void onDone(String id) {
			finish(id, 0);
		}

		@Override
		public void onError(String id) {
			finish(id, ERROR_UNKNOWN);
		}

		private void finish(String id, int code) {
			if (id.equals(utteranceId)) {
				utteranceId = null;
				speaking = false;
				listener.onCompleted(code);
			}
		}
	}

	/**
	 * speed, pitch and volume go from 0 to 100 (50 is the engine's normal speed and pitch); other keys
	 * (engine_type, voice_name) choose among the vendor's engines and voices and do not apply here.
	 */
	public int setParameter(String key, String value) {
		if ("speed".equals(key)) {
			tts.setSpeechRate(Integer.parseInt(value) / 50f);
		} else if ("pitch".equals(key)) {
			tts.setPitch(Integer.parseInt(value) / 50f);
		} else if ("volume".equals(key)) {
			params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Integer.parseInt(value) / 100f);
		}
		return 0;
	}

	public synchronized int startSpeaking(String text, SynthesizerListener listener) {
		this.listener = listener;
		utteranceId = "synthesizer" + (++utterances);
		speaking = true;
		if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, utteranceId) == TextToSpeech.SUCCESS) {
			return 0;
		}
		utteranceId = null;
		speaking = false;
		return ERROR_UNKNOWN;
	}

	public boolean isSpeaking() {
		return speaking;
	}

	public synchronized int stopSpeaking(SynthesizerListener listener) {
		utteranceId = null;
		speaking = false;
		tts.stop();
		return 0;
	}
}
