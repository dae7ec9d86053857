/*
 * Listener for the network-error dialog's button; it does nothing, so a click only closes the
 * dialog.
 */
package com.example.mspshelf;

import android.content.DialogInterface;

class ErrorDialogListener implements DialogInterface.OnClickListener {
	
	final WebViewActivity activity;
	
	ErrorDialogListener(WebViewActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
	}
}
