/*
 * Reader action that opens the TTS popup through Flybook and prints a line to standard output;
 * isVisible always returns true.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.reader.ReaderApp;

class TtsShowAction extends FlybookAction {
	TtsShowAction(Flybook flybook, ReaderApp reader) {
		super(flybook, reader);
	}

	@Override
	protected void run(Object... params) {
		flybook.showTtsPopup();
		System.out.println("tts show do");
	}

	@Override
	public boolean isVisible() {
		return true;
	}
}
