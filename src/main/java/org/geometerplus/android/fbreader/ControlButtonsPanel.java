/*
 * Base for popup panels made of control buttons. Subclasses call addButton to create, show and
 * register each button, and the panel itself handles clicks for all of them. update enables each
 * button according to whether the application reports its action as enabled.
 */
package org.geometerplus.android.fbreader;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import org.geometerplus.fbreader.reader.ReaderApp;

abstract class ControlButtonsPanel extends PopupPanel implements
		View.OnClickListener {
	private final ArrayList<ControlButton> buttons;

	ControlButtonsPanel(ReaderApp reader) {
		super(reader);
		buttons = new ArrayList<ControlButton>();
	}

	@Override
	protected void update() {
		for (Iterator<ControlButton> iterator = buttons.iterator(); iterator
				.hasNext();) {
			ControlButton controlbutton = iterator.next();
			controlbutton.setEnabled(application.isActionEnabled(controlbutton.name));
		}

	}

	protected void addButton(String actionId, boolean finishOnClick, int imageId) {
		ControlButton controlbutton = new ControlButton(this, panel
				.getContext(), actionId, finishOnClick);
		controlbutton.setImageResource(imageId);
		panel.addView(controlbutton);
		controlbutton.setOnClickListener(this);
		buttons.add(controlbutton);
	}

	public void onClick(View view) {
		ControlButton controlbutton = (ControlButton) view;
		application.runAction(controlbutton.name);
		// Buttons marked finishOnClick also restore the saved position, then clear it before the
		// popup is hidden.
		if (controlbutton.finishOnClick) {
			restorePosition();
			savedPosition = null;
			application.hideActivePopup();
		}
	}
}
