/*
 * Reader action that takes the current book off the shelf and shows a short toast. It is enabled
 * only while the reader reports that the book is on the shelf.
 */
package org.geometerplus.android.fbreader;

import android.widget.Toast;

import org.geometerplus.fbreader.reader.ReaderApp;

class RemoveFromLibraryAction extends FlybookAction {
	public RemoveFromLibraryAction(Flybook flybook, ReaderApp reader) {
		super(flybook, reader);
	}

	@Override
	protected void run(Object... params) {
		reader.removeFromShelf();
		Toast.makeText(flybook, "从书架去除成功！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean isEnabled() {
		return reader.isBookOnShelf();
	}
}
