package org.geometerplus.android.fbreader;

class TtsHideAction  extends FlybookAction{
	TtsHideAction(Flybook baseActivity, org.geometerplus.fbreader.a.f fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected void execute(Object... params) {		
	    baseActivity.hideTts();

	    System.out.println("tts hide do");
	}
}
