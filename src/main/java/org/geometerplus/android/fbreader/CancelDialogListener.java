/*
 * Dialog button listener that cancels the dialog the pressed button belongs to.
 */
package org.geometerplus.android.fbreader;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final BookmarksActivity activity;
	
	CancelDialogListener(BookmarksActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
