package org.geometerplus.android.fbreader;

/**
 * Opens TOCActivity for the current book.
 */
class TOCAction extends ActivityAction {
	TOCAction(Flybook baseActivity, org.geometerplus.fbreader.a.f fbreader) {
		super(baseActivity, fbreader, TOCActivity.class);
	}

	@Override
	public boolean isAvailable() {
		// Checks reader.M for null before reading its TOCTree.
		return reader.M != null && reader.M.TOCTree.z();
	}
}
