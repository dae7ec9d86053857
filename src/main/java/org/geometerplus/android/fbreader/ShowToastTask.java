/*
 * Runnable that shows the stored message as a long toast, using the static TtsPopup.flybook as its
 * context rather than the owner.
 */
package org.geometerplus.android.fbreader;

import android.widget.Toast;

class ShowToastTask implements Runnable {
	private final CharSequence message;
	final TtsPopup owner;

	ShowToastTask(TtsPopup ttspopup1, CharSequence charsequence) {
		super();
		owner = ttspopup1;
		message = charsequence;
	}

	public void run() {
		Toast.makeText(TtsPopup.flybook, message, Toast.LENGTH_LONG).show();
	}
}
