package org.geometerplus.android.fbreader;

/**
 * Opens TOCActivity for the current book.
 */
class TOCAction extends ActivityAction {
	TOCAction(Flybook baseActivity, org.geometerplus.fbreader.reader.ReaderApp fbreader) {
		super(baseActivity, fbreader, TOCActivity.class);
	}

	@Override
	public boolean isEnabled() {
		// Checks reader.Model for null before reading its TOCTree.
		return reader.Model != null && reader.Model.TOCTree.hasChildren();
	}
}
