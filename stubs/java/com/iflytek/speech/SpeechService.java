// Stand-in for the vendor's speech service app, which SpeechRemoteUtil (action com.iflytek.cmcc.SpeechService)
// and MusicRecognizer (action com.iflytek.component.musicrecognizer) bind to: a Service of this app, declared
// in the manifest under both actions. It speaks through the platform TextToSpeech; its recognizers answer as
// a device without a microphone does, with the vendor's "cannot record" error.
package com.iflytek.speech;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.iflytek.business.speech.IRecognitionListener;
import com.iflytek.business.speech.ISpeechService;
import com.iflytek.business.speech.ITtsListener;
import com.iflytek.speech.aidl.IMusicRecognizer;

public class SpeechService extends Service implements TextToSpeech.OnInitListener {
	static final String TAG = "SpeechService";
	static final String MUSIC_RECOGNIZER_ACTION = "com.iflytek.component.musicrecognizer";
	/**
	 * The vendor's "no audio could be recorded" error code.
	 */
	static final int ERROR_AUDIO_RECORD = 20006;
	private static final String UTTERANCE_ID = "SpeechService";

	private TextToSpeech tts;
	private boolean ttsReady;
	/**
	 * Text asked for before the engine was ready; it is spoken once it is.
	 */
	private String pendingText;
	private volatile boolean speaking;
	private volatile ITtsListener speaker;

	@Override
	public void onCreate() {
		super.onCreate();
		tts = new TextToSpeech(this, this);
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String id) {
			}

			@Override
			public void onDone(String id) {
				speaking = false;
			}

			@Override
			public void onError(String id) {
				speaking = false;
			}
		});
	}

	@Override
	public void onDestroy() {
		tts.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return MUSIC_RECOGNIZER_ACTION.equals(intent.getAction()) ? musicRecognizer : speechService;
	}

	@Override
	public synchronized void onInit(int status) {
		ttsReady = status == TextToSpeech.SUCCESS;
		if (ttsReady && pendingText != null) {
			tts.speak(pendingText, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID);
		}
		pendingText = null;
	}

	private final ISpeechService.Stub speechService = new ISpeechService.Stub() {
		@Override
		public void speak(String text, String[] params, ITtsListener listener) {
			synchronized (SpeechService.this) {
				speaker = listener;
				speaking = true;
				if (ttsReady) {
					tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID);
				} else {
					pendingText = text;
				}
			}
		}

		@Override
		public boolean isSpeaking(ITtsListener listener) {
			return speaking && speaker == listener;
		}

		@Override
		public void stopSpeak(ITtsListener listener) {
			synchronized (SpeechService.this) {
				pendingText = null;
				speaking = false;
				tts.stop();
			}
		}

		@Override
		public void startRecognize(Intent intent, IRecognitionListener listener) throws android.os.RemoteException {
			Log.d(TAG, "startRecognize: no microphone");
			listener.onError(ERROR_AUDIO_RECORD);
		}

		@Override
		public boolean isRecognizing(IRecognitionListener listener) {
			return false;
		}

		@Override
		public void stopRecognize(IRecognitionListener listener) {
			Log.d(TAG, "stopRecognize: nothing is recognized");
		}

		@Override
		public void abortRecognize(IRecognitionListener listener) {
			Log.d(TAG, "abortRecognize: nothing is recognized");
		}
	};

	private final IMusicRecognizer.Stub musicRecognizer = new IMusicRecognizer.Stub() {
		@Override
		public void startListening(Intent intent, RecognizerListener listener) throws android.os.RemoteException {
			Log.d(TAG, "startListening: no microphone");
			listener.onError(ERROR_AUDIO_RECORD);
		}

		@Override
		public void stopListening(RecognizerListener listener) {
			Log.d(TAG, "stopListening: nothing is recognized");
		}

		@Override
		public void cancel(RecognizerListener listener) {
			Log.d(TAG, "cancel: nothing is recognized");
		}

		@Override
		public boolean isListening() {
			return false;
		}
	};
}
