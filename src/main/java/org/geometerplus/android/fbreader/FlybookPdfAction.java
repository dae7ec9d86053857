package org.geometerplus.android.fbreader;

import android.content.Intent;
import android.net.Uri;

import com.artifex.mupdf.MuPDFActivity;

import java.io.File;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Opens the current book in the PDF viewer; the book's file is the VIEW data.
 */
class FlybookPdfAction extends FlybookAction {
	FlybookPdfAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader);
	}

	@Override
	protected void run(Object... params) {
		final Intent intent = new Intent(flybook, MuPDFActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.fromFile(new File(fbreader.Model.Book.File.getPath())));
		flybook.startActivity(intent);
	}

	@Override
	public boolean isEnabled() {
		return fbreader.Model != null && fbreader.Model.Book != null;
	}
}
