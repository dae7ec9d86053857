package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Shows the selection popup next to the selected text.
 */
class SelectionShowPanelAction extends FlybookAction {
	SelectionShowPanelAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader);
	}

	@Override
	protected void run(Object... params) {
		flybook.showSelectionPopup();
	}
}
