/*
 * Zoom button that records the action id it runs and whether pressing it should close the panel;
 * ControlButtonsPanel reads both fields in its click handler.
 */
package org.geometerplus.android.fbreader;

import android.content.Context;
import android.widget.ZoomButton;

class ControlButton extends ZoomButton {
	final boolean finishOnClick;
	final String name;
	final ControlButtonsPanel panel;

	ControlButton(ControlButtonsPanel controlbuttonspanel, Context context,
			String actionId, boolean finishOnClick) {
		super(context);
		panel = controlbuttonspanel;
		name = actionId;
		this.finishOnClick = finishOnClick;
	}
}
