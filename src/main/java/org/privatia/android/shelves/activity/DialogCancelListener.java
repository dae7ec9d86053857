/*
 * Dialog button listener that cancels the dialog it is attached to, whatever button was pressed.
 */
package org.privatia.android.shelves.activity;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
	final ShelvesActivity activity;
	
	DialogCancelListener(ShelvesActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
	
}
