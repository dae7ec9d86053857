/*
 * Reader action that closes the read-aloud panel through the activity's hideTtsPopup and logs it.
 */
package org.geometerplus.android.fbreader;

class TtsHideAction  extends FlybookAction{
	TtsHideAction(Flybook baseActivity, org.geometerplus.fbreader.reader.ReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object... params) {		
	    flybook.hideTtsPopup();

	    System.out.println("tts hide do");
	}
}
