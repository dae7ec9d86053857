/*
 * Sends the selection as EXTRA_PROCESS_TEXT to any app that handles ACTION_PROCESS_TEXT. It is
 * flagged read-only, so the receiver offers no replacement text.
 */
package org.geometerplus.android.fbreader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Hands the selected text to a translator or dictionary (ACTION_PROCESS_TEXT).
 */
class SelectionTranslateAction extends FlybookAction {
	SelectionTranslateAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader);
	}

	@Override
	protected void run(Object... params) {
		final String text = takeSelectedText();
		final Intent intent = new Intent(Intent.ACTION_PROCESS_TEXT);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_PROCESS_TEXT, text);
		intent.putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true);
		try {
			flybook.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(flybook, "没有找到翻译程序", Toast.LENGTH_SHORT).show();
		}
	}
}
