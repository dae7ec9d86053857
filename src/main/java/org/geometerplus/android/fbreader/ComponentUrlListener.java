/*
 * Receives the speech component download address requested by TtsInitListener after a failed init.
 * It logs the address and error code, then posts the download dialog to the UI thread.
 */
package org.geometerplus.android.fbreader;

import android.util.Log;

import com.iflytek.speech.SpeechUtility;

 class ComponentUrlListener implements  SpeechUtility.RequestComponentUrlListener{
	final TtsInitListener initListener;

	ComponentUrlListener(TtsInitListener listener) {
		initListener = listener;
	}

	@Override
	public void onResult(String url, int errorcode) {
		Log.d("flybook-kdtts", (new StringBuilder()).append("url = ").append(url)
				.append(", errorcode = ").append(errorcode).toString());
		// The callback may arrive off the UI thread, and dialogs must be built on it, hence
		// runOnUiThread.
		TtsPopup.flybook.runOnUiThread(new ComponentDownloadDialog(this, url));
	}
	
}
