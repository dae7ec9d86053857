package org.geometerplus.android.fbreader;

import android.view.View;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Puts the book on the shelf; the panel then offers to take it off.
 */
class AddToShelfButtonListener implements View.OnClickListener {
	final Flybook flybook;
	private final ReaderApp fbreader;

	AddToShelfButtonListener(Flybook flybook, ReaderApp fbreader) {
		this.flybook = flybook;
		this.fbreader = fbreader;
	}

	public void onClick(View view) {
		fbreader.runAction("addsj");
		flybook.addToShelfButton.setVisibility(View.GONE);
		flybook.removeFromShelfButton.setVisibility(View.VISIBLE);
	}
}
