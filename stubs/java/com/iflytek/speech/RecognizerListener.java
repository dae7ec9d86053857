// Stand-in for the vendor speech SDK's AIDL interface com.iflytek.speech.RecognizerListener, with only the
// answer the stand-in speech service gives (com.iflytek.speech.SpeechService).
package com.iflytek.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RecognizerListener extends IInterface {
	/**
	 * The recognition ended with the vendor's error code (20006: no audio could be recorded).
	 */
	void onError(int errorCode) throws RemoteException;

	public static abstract class Stub extends Binder implements RecognizerListener {
		private static final String DESCRIPTOR = "com.iflytek.speech.RecognizerListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The stand-in service runs in this app's process, so the binder is the listener itself.
		 */
		public static RecognizerListener asInterface(IBinder obj) {
			return obj == null ? null : (RecognizerListener) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
