// Stand-in for the vendor speech SDK's com.iflytek.speech.SpeechUtility. The vendor asks its server for the
// speech component's download address; the stand-in knows no such server.
package com.iflytek.speech;

import android.content.Context;

public class SpeechUtility {
	/**
	 * The vendor's "no network" error code.
	 */
	private static final int ERROR_NO_NETWORK = 20001;

	private static final SpeechUtility UTILITY = new SpeechUtility();

	public interface RequestComponentUrlListener {
		void onResult(String url, int errorCode);
	}

	public static SpeechUtility getUtility(Context context) {
		return UTILITY;
	}

	/**
	 * Answers at once with no address and ERROR_NO_NETWORK.
	 */
	public void requestComponentUrl(ISpeechModule module, RequestComponentUrlListener listener) {
		listener.onResult(null, ERROR_NO_NETWORK);
	}
}
