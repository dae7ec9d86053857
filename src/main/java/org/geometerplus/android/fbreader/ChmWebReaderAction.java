/*
 * Reader action that opens ChmWebViewActivity with the book's file path and current sub-file as
 * extras; it is visible only while the open book is a CHM book.
 */
package org.geometerplus.android.fbreader;

import android.content.Intent;

import org.geometerplus.fbreader.formats.chm.ChmWebViewActivity;
import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Shows the open CHM book's current sub-file in the web view.
 */
class ChmWebReaderAction extends FlybookAction {
	ChmWebReaderAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader);
	}

	@Override
	protected void run(Object... params) {
		final Intent intent = new Intent(flybook, ChmWebViewActivity.class);
		intent.putExtra("flybook-chm-path", fbreader.Model.Book.File.getPath());
		intent.putExtra("flybook-chm-subf", fbreader.Model.Book.subfile);
		flybook.startActivity(intent);
	}

	@Override
	public boolean isVisible() {
		return fbreader.isChmBook();
	}
}
