package org.geometerplus.android.fbreader;

import android.content.Intent;

import org.geometerplus.android.fbreader.network.NetworkLibraryPrimaryActivity;
import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Opens the network library; the open book's path goes along so it can be selected there.
 */
class ShowNetworkLibraryAction extends FlybookAction {
	ShowNetworkLibraryAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader);
	}

	@Override
	protected void run(Object... params) {
		final Intent intent = new Intent(flybook.getApplicationContext(), NetworkLibraryPrimaryActivity.class);
		if (fbreader.Model != null && fbreader.Model.Book != null) {
			intent.putExtra("SelectedBookPath", fbreader.Model.Book.File.getPath());
		}
		flybook.startActivity(intent);
	}
}
