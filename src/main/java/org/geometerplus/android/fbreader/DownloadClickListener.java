package org.geometerplus.android.fbreader;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class DownloadClickListener implements DialogInterface.OnClickListener {
	final ComponentDownloadDialog parent;
	private final String url;

	DownloadClickListener(ComponentDownloadDialog downloadDialog,
			String downloadUrl) {
		parent = downloadDialog;
		url = downloadUrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		// Opens the component URL in whichever app handles VIEW. The dialog dismisses itself. With
		// no URL (the address could not be had) there is nothing to open.
		if (url == null)
			return;
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));

		TtsPopup.flybook.startActivity(intent);

	}
}
