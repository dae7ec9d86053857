/*
 * On click, either closes the info screen when its book is flagged missing, or starts the reader
 * on the book's path.
 */
package org.geometerplus.android.fbreader.library;

import android.content.Intent;
import android.view.View;

import org.geometerplus.android.fbreader.Flybook;

class OpenBookListener implements View.OnClickListener {
	final BookInfoActivity activity;
	
	OpenBookListener(BookInfoActivity activity) { this.activity = activity; }
	@Override
	public void onClick(View v) {
		// A missing book skips the reader launch and just finishes this activity.
		if (activity.bookMissing) activity.finish(); else {
			final Intent intent = new Intent(
				activity.getApplicationContext(),
				Flybook.class
			).setAction(
				Intent.ACTION_VIEW
			).putExtra(
				"BookPath",
				activity.book.getPath()
			).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP
			);
			activity.startActivity(intent);
		}
	}
}
