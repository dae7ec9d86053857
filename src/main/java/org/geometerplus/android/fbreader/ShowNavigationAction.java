package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Shows the navigation popup; the place it starts from is remembered for its Cancel button.
 */
class ShowNavigationAction extends FlybookAction {
	ShowNavigationAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader);
	}

	@Override
	protected void run(Object... params) {
		((NavigationPopup) fbreader.getPopupById("NavigationPopup")).rememberPosition();
		fbreader.showPopup("NavigationPopup");
	}
}
