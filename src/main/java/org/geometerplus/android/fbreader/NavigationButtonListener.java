/*
 * Handles the apply and restore buttons of the navigation popup.
 */
package org.geometerplus.android.fbreader;

import android.view.View;
import android.widget.Button;

class NavigationButtonListener implements View.OnClickListener {
	final NavigationPopup owner;
	private final Button applyButton;
	private final Button restoreButton;
	
	NavigationButtonListener(NavigationPopup owner, Button applyButton, Button restoreButton) {
		this.owner = owner;
		this.applyButton = applyButton;
		this.restoreButton = restoreButton;
	}

	public void onClick(View view) {
		final org.geometerplus.zlibrary.text.view.TextPosition position = owner.savedPosition;
		// Apply saves the position stored in the popup, if there is one; restore jumps back to it.
		if ((view == applyButton) && (position != null)) {
			owner.getFbReader().getTextView().savePosition(position);
		} else if (view == restoreButton) {
			owner.restorePosition();
		}
		// savedPosition is cleared only after restorePosition has read it. Whichever button was
		// pressed, the popup then closes and the view is reset and repainted.
		owner.savedPosition = null;
		owner.application.hideActivePopup();
		owner.getFbReader().getViewWidget().reset();
		owner.getFbReader().getViewWidget().repaint();
	}
}
