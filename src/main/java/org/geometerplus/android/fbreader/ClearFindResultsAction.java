/*
 * Action that clears the text view's search-hit marks, then resets and repaints the view widget so
 * the marks leave the page.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Drops the marks of the text search hits.
 */
class ClearFindResultsAction extends FlybookAction {
	ClearFindResultsAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader);
	}

	@Override
	protected void run(Object... params) {
		fbreader.getTextView().clearFindResults();
		fbreader.getViewWidget().reset();
		fbreader.getViewWidget().repaint();
	}
}
