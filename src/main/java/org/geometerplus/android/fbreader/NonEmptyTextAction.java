package org.geometerplus.android.fbreader;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

class NonEmptyTextAction extends FlybookAction {
	NonEmptyTextAction(Flybook baseActivity, org.geometerplus.fbreader.a.f fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected void execute(Object... params) {
	    baseActivity.runTextAction();
	}

	@Override
	public boolean isAvailable() {
      // The cast assumes reader.v() is an ah. The action is offered only when its text model
      // exists and d() is nonzero.
      ZLTextModel textModel = ((org.geometerplus.zlibrary.text.view.ah) reader.v()).u();
	  return textModel != null && textModel.d() != 0;
	}
}
