// Stand-in for the vendor speech SDK's AIDL interface com.iflytek.speech.SynthesizerListener.
package com.iflytek.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Progress of one synthesized text. The stand-in SpeechSynthesizer calls it in this process.
 */
public interface SynthesizerListener extends IInterface {
	void onBufferProgress(int progress);

	void onCompleted(int code);

	void onSpeakBegin();

	void onSpeakPaused();

	void onSpeakProgress(int progress);

	void onSpeakResumed();

	public static abstract class Stub extends Binder implements SynthesizerListener {
		private static final String DESCRIPTOR = "com.iflytek.speech.SynthesizerListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
