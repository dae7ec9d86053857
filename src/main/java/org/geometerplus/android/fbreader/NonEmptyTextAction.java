package org.geometerplus.android.fbreader;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

class NonEmptyTextAction extends FlybookAction {
	NonEmptyTextAction(Flybook baseActivity, org.geometerplus.fbreader.reader.ReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object... params) {
	    flybook.onSearchRequested();
	}

	@Override
	public boolean isEnabled() {
      // The action is offered only when the text view's model exists and has paragraphs.
      ZLTextModel textModel = reader.getTextView().getModel();
	  return textModel != null && textModel.getParagraphsNumber() != 0;
	}
}
