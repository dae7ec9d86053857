package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * An action of the reading screen: it knows the screen and the reader.
 */
abstract class FlybookAction extends org.geometerplus.fbreader.app.ReaderAction {
	protected final Flybook flybook;
	protected final ReaderApp fbreader;

	FlybookAction(Flybook flybook, ReaderApp fbreader) {
		super(fbreader);
		this.flybook = flybook;
		this.fbreader = fbreader;
	}

	/**
	 * The selected text; the selection is dropped and the view repainted.
	 */
	protected final String takeSelectedText() {
		final String text = fbreader.getTextView().getSelectedText();
		fbreader.getTextView().clearSelection();
		fbreader.getViewWidget().repaint();
		return text;
	}
}
