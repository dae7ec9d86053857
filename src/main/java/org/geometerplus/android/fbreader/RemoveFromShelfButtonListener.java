package org.geometerplus.android.fbreader;

import android.view.View;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Takes the book off the shelf; the panel then offers to put it back.
 */
class RemoveFromShelfButtonListener implements View.OnClickListener {
	final Flybook flybook;
	private final ReaderApp fbreader;

	RemoveFromShelfButtonListener(Flybook flybook, ReaderApp fbreader) {
		this.flybook = flybook;
		this.fbreader = fbreader;
	}

	public void onClick(View view) {
		fbreader.runAction("delsj");
		flybook.removeFromShelfButton.setVisibility(View.GONE);
		flybook.addToShelfButton.setVisibility(View.VISIBLE);
	}
}
