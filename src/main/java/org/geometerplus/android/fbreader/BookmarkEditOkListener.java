/*
 * Handles the OK button of the bookmark edit screen. It packs the edited text under "MarkText" and
 * the activity's bookmarkId under "ID" into an Intent, returns it with result code 1 and closes
 * the activity.
 */
package org.geometerplus.android.fbreader;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class BookmarkEditOkListener implements View.OnClickListener {
	final BookmarkEditActivity activity;
	private final EditDialogView dialogView;
	
	BookmarkEditOkListener(BookmarkEditActivity activity, EditDialogView dialogView) {
		this.activity = activity;
		this.dialogView = dialogView;
	}
	
	public void onClick(View v) {
		Uri data = Uri.parse("back info");
    Intent intent = new Intent(null, data);
    intent.putExtra("MarkText", dialogView.editText.getText().toString());
    intent.putExtra("ID", activity.bookmarkId);
    activity.setResult(1, intent);
    activity.finish();
  }
}
