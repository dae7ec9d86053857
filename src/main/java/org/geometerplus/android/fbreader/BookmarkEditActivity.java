/*
 * Dialog screen for one bookmark's text: a missing MarkText becomes empty, OK goes to
 * BookmarkEditOkListener and Cancel just finishes.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Edits a bookmark's text (extras "ID" and "MarkText"); OK returns them with result 1.
 */
public class BookmarkEditActivity extends Activity implements View.OnClickListener {
	long bookmarkId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 when the extra is missing.
		bookmarkId = getIntent().getLongExtra("ID", -1);
		final String text = getIntent().getStringExtra("MarkText");
		final EditDialogView view = new EditDialogView(this, text != null ? text : "");
		view.okButton.setOnClickListener(new BookmarkEditOkListener(this, view));
		view.cancelButton.setOnClickListener(this);
		setContentView(view);
	}

	public void onClick(View view) {
		finish();
	}
}
