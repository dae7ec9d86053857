package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Shows the reader's panels with the page number and slider, or hides them when shown.
 */
class ShowMenuAction extends FlybookAction {
	ShowMenuAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader);
	}

	@Override
	protected void run(Object... params) {
		flybook.showLowerPanelAction();
	}
}
