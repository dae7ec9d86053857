package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Opens the read-aloud panel and starts reading at the current page.
 */
class StartTtsAction extends FlybookAction {
	StartTtsAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader);
	}

	@Override
	protected void run(Object... params) {
		flybook.startTtsPlayback();
	}
}
