/*
 * Runnable that makes a ControlPanel visible; ControlPanel.show posts it to the UI thread.
 */
package org.geometerplus.android.fbreader;

import android.view.View;

class ShowPanelRunnable implements Runnable {
	final ControlPanel panel;
	
	ShowPanelRunnable(ControlPanel panel) {
		this.panel = panel;
	}
	
	public void run() {
		panel.setVisibility(View.VISIBLE);
	}
}
