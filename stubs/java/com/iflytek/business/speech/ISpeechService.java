// Stand-in for the AIDL interface com.iflytek.business.speech.ISpeechService of the vendor's speech service
// (served here by the app's stand-in com.iflytek.speech.SpeechService).
package com.iflytek.business.speech;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISpeechService extends IInterface {
	void abortRecognize(IRecognitionListener listener) throws RemoteException;

	boolean isRecognizing(IRecognitionListener listener) throws RemoteException;

	boolean isSpeaking(ITtsListener listener) throws RemoteException;

	void speak(String text, String[] params, ITtsListener listener) throws RemoteException;

	void startRecognize(Intent intent, IRecognitionListener listener) throws RemoteException;

	void stopRecognize(IRecognitionListener listener) throws RemoteException;

	void stopSpeak(ITtsListener listener) throws RemoteException;

	public static abstract class Stub extends Binder implements ISpeechService {
		private static final String DESCRIPTOR = "com.iflytek.business.speech.ISpeechService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The stand-in service runs in this app's process, so the binder is the service object itself.
		 */
		public static ISpeechService asInterface(IBinder obj) {
			return obj == null ? null : (ISpeechService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
