package org.geometerplus.android.fbreader;

import android.content.Intent;

import java.util.List;

import org.geometerplus.fbreader.reader.CancelAction;
import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Back: closes the panels when they are shown; otherwise opens the cancel menu with one row
 * (title, summary) per entry of the reader's cancel list.
 */
class CancelMenuAction extends FlybookAction {
	CancelMenuAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader);
	}

	@Override
	protected void run(Object... params) {
		if (flybook.panelVisible) {
			flybook.hidePanels();
			return;
		}
		final List<CancelAction> actions = fbreader.getCancelActions();
		final Intent intent = new Intent(flybook, CancelActivity.class);
		intent.setAction("cancelMenu");
		intent.putExtra("listSize", actions.size());
		for (int i = 0; i < actions.size(); ++i) {
			intent.putExtra("title" + i, actions.get(i).title);
			intent.putExtra("summary" + i, actions.get(i).summary);
		}
		flybook.startActivity(intent);
	}
}
