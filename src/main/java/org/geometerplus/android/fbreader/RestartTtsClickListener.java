/*
 * Click handler that first stops the current speech and then calls the popup's previousParagraph.
 */
package org.geometerplus.android.fbreader;

import android.view.View;

class RestartTtsClickListener implements View.OnClickListener {
	final TtsPopup owner;

	RestartTtsClickListener(TtsPopup ttspopup1) {
		super();
		owner = ttspopup1;
	}

	public void onClick(View view) {
		owner.stopSpeaking();
		owner.previousParagraph();
	}
}
