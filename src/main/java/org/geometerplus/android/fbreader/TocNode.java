package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.text.view.ElementRegion;

/**
 * A tapped link to a TOC entry: goes to the entry's label.
 */
final class TocNode {
	private TocNode() {
	}

	static void show(Flybook flybook, String link, ElementRegion region) {
		ReaderApp.Instance().openInternalLink(link);
	}
}
