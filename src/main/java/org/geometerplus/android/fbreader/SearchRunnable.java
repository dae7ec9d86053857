package org.geometerplus.android.fbreader;

import android.widget.Toast;

import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.ui.androidfly.R;

/**
 * Searches the text for a pattern (run off the UI thread, behind the wait message). The page of the
 * first hit is shown with the search popup; with no hit, "not found" is said.
 */
class SearchRunnable implements Runnable {
	final Flybook flybook;
	final ReaderApp fbreader;
	private final String pattern;

	SearchRunnable(Flybook flybook, ReaderApp fbreader, String pattern) {
		this.flybook = flybook;
		this.fbreader = fbreader;
		this.pattern = pattern;
	}

	public void run() {
		fbreader.textSearchPatternOption.setValue(pattern);
		final boolean found = fbreader.getTextView().search(pattern) != 0;
		flybook.runOnUiThread(new Runnable() {
			public void run() {
				fbreader.getViewWidget().reset();
				fbreader.getViewWidget().repaint();
				if (found) {
					fbreader.showPopup("TextSearchPopup");
				} else {
					Toast.makeText(flybook, R.string.text_not_found, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
