/*
 * Listener registered on the SearchManager while the search bar is up. On cancel it reopens the
 * earlier popup by its id and then unregisters itself; the flybook argument is not kept.
 */
package org.geometerplus.android.fbreader;

import android.app.SearchManager;

import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.core.application.PopupPanelBase;

/**
 * When the search bar is cancelled, the popup it hid comes back.
 */
class SearchCancelListener implements SearchManager.OnCancelListener {
	private final PopupPanelBase previous;
	final ReaderApp fbreader;
	private final SearchManager manager;

	SearchCancelListener(Flybook flybook, PopupPanelBase previous, ReaderApp fbreader, SearchManager manager) {
		this.previous = previous;
		this.fbreader = fbreader;
		this.manager = manager;
	}

	public void onCancel() {
		if (previous != null) {
			fbreader.showPopup(previous.getId());
		}
		// Unregistering stops a later cancel from reopening this stale popup.
		manager.setOnCancelListener(null);
	}
}
