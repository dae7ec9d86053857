/*
 * Runnable that shows exactly one of the play and pause buttons. With paused true, the pause
 * button is visible and play is gone; with false, it is the reverse.
 */
package org.geometerplus.android.fbreader;

import android.view.View;

import org.geometerplus.zlibrary.ui.androidfly.R;

class SetPlayPauseVisibleTask implements Runnable {
	private final boolean paused;
	final TtsPopup owner;

	SetPlayPauseVisibleTask(TtsPopup ttspopup1, boolean flag) {
		super();
		owner = ttspopup1;
		paused = flag;
	}

	public void run() {
		owner.panelView.findViewById(R.id.button_play).setVisibility(
				paused ? View.GONE : View.VISIBLE);
		owner.panelView.findViewById(R.id.button_pause).setVisibility(
				paused ? View.VISIBLE : View.GONE);
	}
}
