/*
 * On click, opens the book-info editor for the activity's current book, passing its path, and
 * waits for a result.
 */
package org.geometerplus.android.fbreader.library;

import android.content.Intent;
import android.view.View;

import org.geometerplus.android.fbreader.preferences.EditBookInfoActivity;

class EditBookInfoListener implements View.OnClickListener {
	final BookInfoActivity activity;
	
	EditBookInfoListener(BookInfoActivity activity) { this.activity = activity; }
	@Override
	public void onClick(View v) {
		final Intent intent = new Intent(
			activity.getApplicationContext(),
			EditBookInfoActivity.class
		).putExtra(
			"CurrentBookPath",
			activity.book.getPath()
		);
		// The editor's result returns to the activity's onActivityResult with request code 1.
		activity.startActivityForResult(intent, 1);
	}
}
