/*
 * Dialog button listener that only cancels the dialog it is attached to; the stored activity plays
 * no part in the click.
 */
package org.geometerplus.android.fbreader;

import android.content.DialogInterface;

class BookmarksDialogCancelListener implements DialogInterface.OnClickListener {
	final BookmarksActivity activity;

	BookmarksDialogCancelListener(BookmarksActivity bookmarksActivity) {
		activity = bookmarksActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		dialog.cancel();
	}
}
