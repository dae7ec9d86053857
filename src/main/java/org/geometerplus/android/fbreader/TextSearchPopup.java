package org.geometerplus.android.fbreader;

import android.widget.RelativeLayout;

import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.ui.androidfly.R;

/**
 * Bottom bar shown while the hits of a text search are marked: previous hit, close, next hit.
 */
final class TextSearchPopup extends ControlButtonsPanel {
	TextSearchPopup(ReaderApp fbreader) {
		super(fbreader);
	}

	public String getId() {
		return "TextSearchPopup";
	}

	/**
	 * Builds the panel only once per activity, with the actions its buttons run.
	 */
	public void createControlPanel(Flybook flybook, RelativeLayout layout) {
		if ((panel == null) || (flybook != panel.getActivity())) {
			final ReaderApp fbreader = (ReaderApp) application;
			application.addAction("findPrevious", new FindAction(flybook, fbreader, false));
			application.addAction("findNext", new FindAction(flybook, fbreader, true));
			application.addAction("clearFindResults", new ClearFindResultsAction(flybook, fbreader));
			panel = new ControlPanel(flybook, layout, PanelPosition.Bottom, false);
			addButton("findPrevious", false, R.drawable.text_search_previous_button);
			addButton("clearFindResults", true, R.drawable.text_search_close);
			addButton("findNext", false, R.drawable.text_search_next_button);
		}
	}
}
