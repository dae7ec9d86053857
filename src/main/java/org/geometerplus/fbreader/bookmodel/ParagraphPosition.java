/*
 * Pairs a paragraph index with the text model it belongs to; both fields are final.
 */
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

public class ParagraphPosition {
	public final int paragraphIndex;
	public final ZLTextModel model;

	public ParagraphPosition(int paragraphIndex, ZLTextModel model) {
		this.paragraphIndex = paragraphIndex;
		this.model = model;
	}
	
}
