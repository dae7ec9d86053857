// Stand-in for the AIDL interface com.iflytek.business.speech.IRecognitionListener of the vendor's speech
// service, with only the answer the stand-in service gives.
package com.iflytek.business.speech;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRecognitionListener extends IInterface {
	/**
	 * The recognition ended with the vendor's error code (20006: no audio could be recorded).
	 */
	void onError(int errorCode) throws RemoteException;
}
