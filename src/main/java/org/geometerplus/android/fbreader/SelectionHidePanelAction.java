/*
 * Clears the selection and repaints so its highlight leaves the screen, then hides the selection
 * popup.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Drops the selection and hides the selection popup.
 */
class SelectionHidePanelAction extends FlybookAction {
	SelectionHidePanelAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader);
	}

	@Override
	protected void run(Object... params) {
		fbreader.getTextView().clearSelection();
		fbreader.getViewWidget().repaint();
		flybook.hideSelectionPopup();
	}
}
