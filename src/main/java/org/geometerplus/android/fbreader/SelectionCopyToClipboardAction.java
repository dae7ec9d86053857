/*
 * Takes the selected text through takeSelectedText, puts it on the system clipboard as a
 * plain-text clip labelled "text", and confirms with a toast that quotes it.
 */
package org.geometerplus.android.fbreader;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Copies the selected text to the clipboard and drops the selection.
 */
class SelectionCopyToClipboardAction extends FlybookAction {
	SelectionCopyToClipboardAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader);
	}

	@Override
	protected void run(Object... params) {
		final String text = takeSelectedText();
		final ClipboardManager clipboard = (ClipboardManager) flybook.getSystemService(Context.CLIPBOARD_SERVICE);
		// setPrimaryClip replaces whatever the clipboard held before.
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
		Toast.makeText(flybook, "已复制到剪贴板：" + text, Toast.LENGTH_SHORT).show();
	}
}
