package org.geometerplus.android.fbreader;

import android.widget.Toast;

import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.ui.androidfly.R;

/**
 * Goes to the next (or previous) hit of the text search; says so when there is none.
 */
class FindAction extends FlybookAction {
	private final boolean forward;

	FindAction(Flybook flybook, ReaderApp fbreader, boolean forward) {
		super(flybook, fbreader);
		this.forward = forward;
	}

	@Override
	protected void run(Object... params) {
		if (forward ? fbreader.getTextView().canFindNext() : fbreader.getTextView().canFindPrevious()) {
			if (forward) {
				fbreader.getTextView().findNext();
			} else {
				fbreader.getTextView().findPrevious();
			}
			fbreader.getViewWidget().reset();
			fbreader.getViewWidget().repaint();
		} else {
			Toast.makeText(flybook, R.string.no_further_occurences_found, Toast.LENGTH_SHORT).show();
		}
	}
}
