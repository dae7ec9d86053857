/*
 * Positive-button listener for the open-failure dialog in ChmWebViewActivity; it stores the
 * activity, but its onClick does nothing.
 */
package org.geometerplus.fbreader.formats.chm;

import android.content.DialogInterface;

class ChmDialogListener implements DialogInterface.OnClickListener
{
	final ChmWebViewActivity activity;
		
	ChmDialogListener(ChmWebViewActivity activity) {
		this.activity = activity;
	}
    
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
