/*
 * Runnable that enables the TTS popup's next-paragraph and play buttons; the previous-paragraph
 * and pause buttons are left unchanged.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.zlibrary.ui.androidfly.R;

class EnableTtsButtonsTask implements Runnable {
	final TtsPopup owner;

	EnableTtsButtonsTask(TtsPopup ttspopup1) {
		super();
		owner = ttspopup1;
	}

	public void run() {
		owner.panelView.findViewById(R.id.button_next_paragraph).setEnabled(true);
		owner.panelView.findViewById(R.id.button_play).setEnabled(true);
	}
}
