package org.geometerplus.android.fbreader;

import android.widget.Toast;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Puts the open book on the shelf.
 */
class AddToShelfAction extends FlybookAction {
	public AddToShelfAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader);
	}

	@Override
	protected void run(Object... params) {
		fbreader.addToShelf();
		Toast.makeText(flybook, "添加到书架成功！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean isEnabled() {
		// Enabled only while the book is not on the shelf.
		return !fbreader.isBookOnShelf();
	}
}
