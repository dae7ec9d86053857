/*
 * The selection start and text are read from the text view before the selection is cleared,
 * because clearing first would lose both; a toast then quotes the saved text.
 */
package org.geometerplus.android.fbreader;

import android.widget.Toast;

import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.text.view.TextPosition;

/**
 * Saves a bookmark at the start of the selection, with the selected text, and drops the
 * selection.
 */
class SelectionBookmarkAction extends FlybookAction {
	SelectionBookmarkAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader);
	}

	@Override
	protected void run(Object... params) {
		final TextPosition start = fbreader.getTextView().getSelectionStart();
		final String text = fbreader.getTextView().getSelectedText();
		// The bookmark stores the start as paragraph, element and char index, so it points at the
		// first selected character.
		new Bookmark(fbreader.Model.Book, null, start.ParagraphIndex, start.ElementIndex, start.CharIndex, text).save();
		fbreader.getTextView().clearSelection();
		fbreader.getViewWidget().repaint();
		Toast.makeText(flybook, "已添加书签：" + text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean isEnabled() {
		// Enabled only while something is selected, so run is not offered with an empty selection.
		return !fbreader.getTextView().isSelectionEmpty();
	}
}
