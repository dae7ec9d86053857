/*
 * Button handler that hides the reading screen's panels and then runs whatever action the reader's
 * key bindings give the Back key on a short press, so button and key behave alike.
 */
package org.geometerplus.android.fbreader;

import android.view.KeyEvent;
import android.view.View;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Hides the panels and does what the Back key does.
 */
class BackButtonListener implements View.OnClickListener {
	final Flybook flybook;
	private final ReaderApp fbreader;

	BackButtonListener(Flybook flybook, ReaderApp fbreader) {
		this.flybook = flybook;
		this.fbreader = fbreader;
	}

	public void onClick(View view) {
		flybook.hidePanels();
		fbreader.runAction(fbreader.keyBindings().getBinding(KeyEvent.KEYCODE_BACK, false).getValue());
	}
}
