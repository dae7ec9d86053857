/*
 * Runnable that sets a ControlPanel to GONE; ControlPanel.hide posts it to the UI thread.
 */
package org.geometerplus.android.fbreader;

import android.view.View;

class HidePanelRunnable implements Runnable {
	final ControlPanel panel;
	
	HidePanelRunnable(ControlPanel panel) {
		this.panel = panel;
	}
	
	public void run() {
		panel.setVisibility(View.GONE);
	}
}
