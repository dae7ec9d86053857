/*
 * Action that opens ClearcacheActivity through ActivityAction; it adds nothing but the target
 * class.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Opens the clear-cache screen.
 */
class ClearCacheAction extends ActivityAction {
	ClearCacheAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader, ClearcacheActivity.class);
	}
}
