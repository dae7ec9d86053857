/*
 * Runnable that sets the previous-paragraph, next-paragraph and play buttons of the TTS popup to
 * the enabled state given at construction. The pause button is not touched.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.zlibrary.ui.androidfly.R;

class SetControlsEnabledTask implements Runnable {
	private final boolean enabled;
	final TtsPopup owner;

	SetControlsEnabledTask(TtsPopup ttspopup1, boolean flag) {
		super();
		owner = ttspopup1;
		enabled = flag;
	}

	public void run() {
		owner.panelView.findViewById(R.id.button_previous_paragraph).setEnabled(
				enabled);
		owner.panelView.findViewById(R.id.button_next_paragraph).setEnabled(
				enabled);
		owner.panelView.findViewById(R.id.button_play).setEnabled(enabled);
	}
}
